/*
 * Builds ConstellationData for one sign and one period by scraping an HTML fortune page and
 * labelling the result with a locally computed date range. Each period getter picks a page suffix
 * and the matching date label, and getConstellation maps the sign index to its two names and to
 * the page URL. parserHtml reads the page in two passes: rated rows from the first dd that
 * contains an h4, then text sections from the first c_cont div. The label methods build date
 * strings from resource formats, and the date printed on the page is checked against them.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;

import net.cybelia.star.R;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.data.ConstellationData.ConstellationItem;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.HasChildFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class XzwDataUtils extends AbstractDataUtils {

    public static final String ENCODE_GBK = "GBK";
    public static final String BASE_URL = "http://www.xzw.com/fortune/";
    /**
     * Created on the first getInstance call and reused afterwards. The context passed on any later
     * call is ignored.
     */
    private static XzwDataUtils mDataUtils;

    private Context mContext;
    /**
     * Both name arrays are indexed by the same sign id, so their entries must line up one for one.
     */
    private String[] mCnConstellations;
    private String[] mEnConstellations;
    private String mTitleSeparator;

    public static XzwDataUtils getInstance(Context context) {
	if (mDataUtils == null) {
	    mDataUtils = new XzwDataUtils(context);
	}
	return mDataUtils;
    }

    public XzwDataUtils(Context context) {
	mContext = context;
	mCnConstellations = context.getResources().getStringArray(
		R.array.constellation_options);
	mEnConstellations = context.getResources().getStringArray(
		R.array.constellation_en_options);
	mTitleSeparator = context.getString(R.string.title_separator);

    }

    @Override
    public String getName() {
	return "xzw";
    }

    @Override
    public ConstellationData getTodayConstellation(int id) {
	// A null suffix makes getConstellation request the sign's directory page itself. The other
	// periods append a numbered page name to that directory.
	String fun = null;
	String dateName = getTodayDataName().toString();
	return getConstellation(fun, id, dateName);
    }

    @Override
    public ConstellationData getTomorrowConstellation(int id) {
	String fun = "1.html";
	String dateName = getTomorrowDataName().toString();
	return getConstellation(fun, id, dateName);
    }

    @Override
    public ConstellationData getWeekConstellation(int id) {
	String fun = "2.html";
	String dateName = getWeekDataName().toString();
	return getConstellation(fun, id, dateName);
    }

    @Override
    public ConstellationData getMonthConstellation(int id) {
	String fun = "3.html";
	String dateName = getMonthDataName().toString();
	return getConstellation(fun, id, dateName);
    }

    @Override
    public ConstellationData getYearConstellation(int id) {
	String fun = "4.html";
	String dateName = getYearDataName().toString();
	return getConstellation(fun, id, dateName);
    }

    @Override
    public ConstellationData getLoveConstellation(int id) {
	String fun = "5.html";
	String dateName = getLoveDataName().toString();
	return getConstellation(fun, id, dateName);
    }

    @Override
    public ConstellationData getConstellationByDay(int id, int year,
	    int month, int day) {
	Calendar calendar = Calendar.getInstance();

	// Calendar months start at 0, so the 1-based month is shifted down by one. The same date,
	// formatted as yyyyMMdd plus .html, becomes the page name.
	calendar.set(year, month - 1, day);

	String fun = DateFormat.format("yyyyMMdd", calendar).toString()
		+ ".html";
	String dateName = getDayDataName(year, month, day).toString();
	return getConstellation(fun, id, dateName);
    }

    private ConstellationData getConstellation(String fun, int id,
	    String dateName) {
	ConstellationData data = null;
	// An id at or beyond the length of either array returns null without making any request.
	if (id < mCnConstellations.length && id < mEnConstellations.length) {
	    String cnName = mCnConstellations[id];
	    String enName = mEnConstellations[id];
	    // For the week this gives BASE_URL, then the English name, then a slash, then 2.html. For
	    // today the URL ends at the slash.
	    String url = BASE_URL + enName + "/";

	    if (fun != null)
		url = url + fun;

	    data = parserHtml(url, cnName, enName, mTitleSeparator, dateName);
	}

	return data;
    }

    private ConstellationData parserHtml(String url, String cnName,
	    String enName, String titleSeparator, String dateName) {
	ConstellationData data = null;
	try {
	    Parser myParser = new Parser(url);
	    myParser.setEncoding(ENCODE_GBK);
	    // data is created only after the Parser has been built. A failure in the constructor
	    // therefore returns null, while a failure during extraction returns data with only the two
	    // names set.
	    data = new ConstellationData();
	    data.mCnName = cnName;
	    data.mEnName = enName;

	    // First pass: the first dd that contains an h4 holds a header and a ul of rated rows.
	    NodeFilter rootFilterDate = new AndFilter(new TagNameFilter("dd"),
		    new HasChildFilter(new TagNameFilter("h4")));
	    NodeList featureNodeList = myParser
		    .extractAllNodesThatMatch(rootFilterDate);

	    ArrayList<ConstellationItem> constellationArray = new ArrayList<ConstellationItem>();
	    // 运势指数
	    if (featureNodeList != null && featureNodeList.size() > 0) {
		Node queryBodyNode = featureNodeList.elementAt(0);
		NodeList queryBodyList = queryBodyNode.getChildren();

		for (int index = 0; index < queryBodyList.size(); index++) {
		    Node featureNode = queryBodyList.elementAt(index);
		    String tag = featureNode.getText();
		    // Tag nodes are recognised by getText. The h4 and ul tags need an exact match, while
		    // li rows only need to contain li.
		    if ("h4".equals(tag)) {
			String dateType = null;
			if (featureNode.getFirstChild() != null) {
			    dateType = featureNode.getFirstChild()
				    .toPlainTextString();
			}
			String date = getPlaintText(featureNode, "small");

			data.mDataType = dateType;
			// A page date that is empty, or equal to the expected label, is stored as it is. Any
			// other page date is replaced by the expected label with * appended, so the mismatch
			// stays visible.
			if (TextUtils.isEmpty(date) || date.equals(dateName)) {
			    data.mDate = date;
			} else {
			    data.mDate = dateName + "*";
			}
		    } else if ("ul".equals(tag)) {
			NodeList featureChildList = featureNode.getChildren();
			if (featureChildList != null) {
			    for (int index2 = 0; index2 < featureChildList
				    .size(); index2++) {
				Node featureChildNode = featureChildList
					.elementAt(index2);
				String childTag = featureChildNode.getText();
				if (childTag != null && childTag.contains("li")) {
				    Node keyNode = featureChildNode
					    .getFirstChild();
				    String key = null;
				    if (keyNode != null) {
					key = keyNode.toPlainTextString();
				    }

				    String values = null;
				    // A row starts as type 2 with rating 0, which is plain text. It becomes type 0
				    // with a star index only when the width fallback below succeeds.
				    int type = 2;
				    int ratingIndex = 0;
				    if (featureChildNode.getLastChild() != null) {
					values = featureChildNode
						.getLastChild()
						.toPlainTextString();
				    }

				    // 尝试2
				    if (TextUtils.isEmpty(values)) {
					values = featureChildNode.toHtml();
					if (TextUtils.isEmpty(values) == false) {
					    String widthPrefix = "width:";
					    // Takes the text between the last width: and the last px; in the row HTML.
					    // For width:48px; this gives 48, and 48 / 16 gives rating index 3.
					    // Non-digit text keeps that substring as a type 2 row. If the markers are
					    // absent or out of order, values keeps the whole row HTML.
					    int start = values.lastIndexOf(widthPrefix)
						    + widthPrefix.length();
					    int end = values.lastIndexOf("px;");
					    if (end != -1 && start != -1
						    && end > start) {
						values = values.substring(
							start, end);
						if (values != null
							&& TextUtils
								.isDigitsOnly(values)) {
						    // 80分 -> 5星 = 100/5 = 20
						    // = 80/16 = 5
						    ratingIndex = Integer
							    .parseInt(values) / 16;
						    type = 0;
						}
					    }
					}
				    }
				    ConstellationItem constellationItem = new ConstellationItem(
					    key, ratingIndex, values, type, true);

				    constellationArray.add(constellationItem);
				}
			    }
			}
		    }
		}
	    }

	    // The second pass has to start from the top of the page again, which is why the parser is
	    // reset here.
	    myParser.reset();
	    // 详细运势/本周运势建议/等等
	    rootFilterDate = new AndFilter(new TagNameFilter("div"),
		    new HasAttributeFilter("class", "c_cont"));
	    featureNodeList = myParser.extractAllNodesThatMatch(rootFilterDate);
	    if (featureNodeList != null && featureNodeList.size() > 0) {
		Node queryBodyNode = featureNodeList.elementAt(0);
		NodeList queryBodyList = queryBodyNode.getChildren();

		for (int index2 = 0; index2 < queryBodyList.size(); index2++) {
		    Node featureNode = queryBodyList.elementAt(index2);
		    // Each child of the first c_cont div is one section. Its heading is the text after its
		    // first strong element, and its body is the text of its last child.
		    String key = getPlaintText(featureNode, "strong");
		    String values = null;
		    int type = 1;
		    int ratingIndex = 0;
		    if (featureNode.getLastChild() != null) {
			values = featureNode.getLastChild().toPlainTextString();
		    }

		    // The separator is added at most once, so a heading that already ends with it is not
		    // doubled. Sections missing either a heading or a body are dropped.
		    if (!TextUtils.isEmpty(key) && !key.endsWith(titleSeparator)) {
			key = key + titleSeparator;
		    }
		    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(values)) {
			ConstellationItem constellationItem = new ConstellationItem(
				key, ratingIndex, values, type, true);
			constellationArray.add(constellationItem);
		    }
		}
	    }

	    // Copies the list into the array in order. Only non-null items were added, so the array is
	    // filled completely.
	    ConstellationItem items[] = new ConstellationItem[constellationArray
		    .size()];
	    int index = 0;
	    for (ConstellationItem tmpItem : constellationArray) {
		if (tmpItem != null) {
		    items[index] = tmpItem;
		    index++;
		}
	    }

	    data.mItems = items;
	} catch (ParserException e) {
	    e.printStackTrace();
	}

	return data;
    }

    /**
     * Finds the first element with the given tag name in the node's subtree and returns the plain
     * text of the node right after it; for a strong label followed by text, that is the text.
     * Returns null if there is no such element or it has no next sibling.
     */
    private static String getPlaintText(Node node, String tag) {
	NodeList records = new NodeList();
	NodeFilter filter = new TagNameFilter(tag);
	node.collectInto(records, filter);
	if (records != null && records.size() > 0) {
	    Node indexNode = records.elementAt(0);
	    if (indexNode != null && indexNode.getNextSibling() != null) {
		return indexNode.getNextSibling().toPlainTextString();
	    }
	}
	return null;
    }

    /**
     * Returns the named attribute of the first tag with that name that carries the attribute, or
     * null if there is none.
     */
    public static String getAttribute(Node node, String tag, String attributeName) {
	String value = null;
	NodeList records = new NodeList();
	NodeFilter filter = new AndFilter(new TagNameFilter(tag),
		new HasAttributeFilter(attributeName));
	node.collectInto(records, filter);
	if (records != null && records.size() > 0) {
	    Tag indexNode = (Tag) (records.elementAt(0));
	    value = indexNode.getAttribute(attributeName);
	}
	return value;
    }

    @Override
    public CharSequence getTodayDataName() {
	long now = System.currentTimeMillis();
	Calendar nowCalendar = Calendar.getInstance();
	nowCalendar.setTimeInMillis(now);
	String inFormat = mContext.getString(R.string.start_day_date_format);
	return DateFormat.format(inFormat, nowCalendar);
    }

    @Override
    public CharSequence getTomorrowDataName() {
	long now = System.currentTimeMillis();
	Calendar nowCalendar = Calendar.getInstance();
	nowCalendar.setTimeInMillis(now);
	// Same as today but one calendar day ahead, rolling over month and year ends.
	nowCalendar.add(Calendar.DATE, 1);
	String inFormat = mContext.getString(R.string.start_day_date_format);
	return DateFormat.format(inFormat, nowCalendar);
    }

    @Override
    public CharSequence getWeekDataName() {
	String startFormat = mContext.getString(R.string.start_day_date_format);
	String endFormat = mContext.getString(R.string.end_day_date_format);
	long now = System.currentTimeMillis();
	Calendar calendar = Calendar.getInstance();
	calendar.setFirstDayOfWeek(Calendar.SUNDAY);
	calendar.setTimeInMillis(now);
	int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
	// Moves back to the Sunday of the current week. On a Wednesday DAY_OF_WEEK is 4, so the
	// calendar goes back 3 days, and later forward 6 days to Saturday. This uses only the fixed
	// DAY_OF_WEEK values, so setFirstDayOfWeek does not change the result.
	int IntervalDayOfWeek = currentDayOfWeek - Calendar.SUNDAY;
	calendar.add(Calendar.DAY_OF_WEEK, -IntervalDayOfWeek);
	CharSequence startDateName = DateFormat.format(startFormat, calendar);
	calendar.add(Calendar.DAY_OF_WEEK, 6);
	CharSequence endDateName = DateFormat.format(endFormat, calendar);
	// The start and end labels are passed as two arguments to the while_date_format resource. The
	// month and year labels are joined the same way.
	CharSequence weekDataName = mContext.getString(
		R.string.while_date_format, startDateName, endDateName);

	return weekDataName;
    }

    @Override
    public CharSequence getMonthDataName() {
	String startFormat = mContext.getString(R.string.start_day_date_format);
	String endFormat = mContext.getString(R.string.end_day_date_format);
	long now = System.currentTimeMillis();
	Calendar calendar = Calendar.getInstance();
	calendar.setFirstDayOfWeek(Calendar.SUNDAY);
	calendar.setTimeInMillis(now);
	// The month length is read before the day is changed; for February in a leap year it is 29.
	// The calendar is then set to day 1 for the start label and to that last day for the end
	// label.
	int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	calendar.set(Calendar.DAY_OF_MONTH, 1);
	CharSequence startDateName = DateFormat.format(startFormat, calendar);
	calendar.set(Calendar.DAY_OF_MONTH, lastDay);
	CharSequence endDateName = DateFormat.format(endFormat, calendar);
	CharSequence monthDataName = mContext.getString(
		R.string.while_date_format, startDateName, endDateName);

	return monthDataName;
    }

    @Override
    public CharSequence getYearDataName() {
	String startFormat = mContext.getString(R.string.start_day_date_format);
	String endFormat = mContext.getString(R.string.end_day_date_format);
	long now = System.currentTimeMillis();
	Calendar calendar = Calendar.getInstance();
	calendar.setFirstDayOfWeek(Calendar.SUNDAY);
	calendar.setTimeInMillis(now);
	// getActualMaximum returns 365 or 366, so the range runs from the first to the last day of the
	// current year.
	int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
	calendar.set(Calendar.DAY_OF_YEAR, 1);
	CharSequence startDateName = DateFormat.format(startFormat, calendar);
	calendar.set(Calendar.DAY_OF_YEAR, lastDay);
	CharSequence endDateName = DateFormat.format(endFormat, calendar);
	CharSequence yearDataName = mContext.getString(
		R.string.while_date_format, startDateName, endDateName);

	return yearDataName;
    }

    @Override
    public CharSequence getLoveDataName() {
	// The love page is labelled with the full-year range.
	return getYearDataName();
    }

    @Override
    public CharSequence getDayDataName(int year, int month, int day) {
	Calendar calendar = Calendar.getInstance();
	// Uses the same 1-based month shift as getConstellationByDay, so this label describes the same
	// date as that request's page name.
	calendar.set(year, month - 1, day);
	String inFormat = mContext.getString(R.string.start_day_date_format);
	return DateFormat.format(inFormat, calendar);
    }
}
