/*
 * Fetches a horoscope web page for one sign and period and turns it into a ConstellationData. Each
 * public period method picks a page suffix and the date label that page should carry,
 * getConstellation builds the URL from the sign's English name, and parserHtml reads the page in
 * two passes: a dd holding an h4 for the heading, date and rated rows, then a div of class c_cont
 * for text sections. The date label methods format the current clock with resource formats, and
 * parserHtml compares the page's own date with that label to mark stale data. getInstance keeps
 * one shared instance in a static field.
 */
package net.cybelia.star.datasource;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.cybelia.star.R;
import net.cybelia.star.data.ConstellationData;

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
	public static final String ENCODE_GBK="GBK";
	public static final String BASE_URL="http://www.xzw.com/fortune/";
	private Context mContext;
	private String mTitleSeparator;
	private String[] mCnConstellations;
	private String[] mEnConstellations;
	private static XzwDataUtils mDataUtils;
	/**
	 * Creates the shared instance on the first call only, so the context passed on later calls is
	 * ignored.
	 */
	public static XzwDataUtils getInstance(Context context){
		if(mDataUtils == null){
			mDataUtils = new XzwDataUtils(context);
		}
		return mDataUtils;
	}
	/**
	 * Both name arrays are indexed by the same sign id: the Chinese one supplies the display name,
	 * the English one the URL path.
	 */
	public XzwDataUtils(Context context){
		mContext=context;
		mCnConstellations=context.getResources().getStringArray(R.array.constellation_options);
		mEnConstellations=context.getResources().getStringArray(R.array.constellation_en_options);
		mTitleSeparator=context.getString(R.string.title_separator);
	}
	
	@Override
	public String getDataSourceName(){
		return "xzw";
	}
	
	@Override
	public ConstellationData getTodayConstellation(int id){
		// A null suffix leaves the URL as the sign's directory with its trailing slash.
		String fun=null;
		String dateName = getTodayDataName().toString();
		return getConstellation(fun,id,dateName);
	}
	
	@Override
	public ConstellationData getTomorrowConstellation(int id){
		// Each other period appends a fixed page name after the sign directory, so tomorrow
		// becomes .../sign/1.html.
		String fun="1.html";
		String dateName = getTomorrowDataName().toString();
		return getConstellation(fun,id,dateName);
	}

	@Override
	public ConstellationData getWeekConstellation(int id){
		String fun="2.html";
		String dateName = getWeekDataName().toString();
		return getConstellation(fun,id,dateName);
	}

	@Override
	public ConstellationData getMonthConstellation(int id){
		String fun="3.html";
		String dateName = getMonthDataName().toString();
		return getConstellation(fun,id,dateName);
	}

	@Override
	public ConstellationData getYearConstellation(int id){
		String fun="4.html";
		String dateName = getYearDataName().toString();
		return getConstellation(fun,id,dateName);
	}

	@Override
	public ConstellationData getLoveConstellation(int id){
		String fun="5.html";
		String dateName = getLoveDataName().toString();
		return getConstellation(fun,id,dateName);
	}
	
	@Override
	public ConstellationData getConstellationByDay(int id,int year,int month,int day){
		Calendar calendar = Calendar.getInstance();
		// Callers pass a 1-based month, while Calendar months start at zero, so month 3 is set as
		// index 2.
		calendar.set(year, month-1, day);
		// Dated pages are named by the day as yyyyMMdd plus .html.
		String fun=DateFormat.format("yyyyMMdd", calendar).toString()+".html";
		String dateName = getDayDataName(year, month, day).toString();
		return getConstellation(fun,id,dateName);
	}
	

	/**
	 * An id not below the length of both name arrays returns null without any fetch; otherwise the
	 * URL is BASE_URL, the lowercased English name, a slash and the optional suffix.
	 */
	private ConstellationData getConstellation(String fun,int id,String dateName){
		ConstellationData constellationData = null;
		if (id < mCnConstellations.length && id < mEnConstellations.length) {
			String cnName=mCnConstellations[id];
			String enName=mEnConstellations[id];
			String lowCaseEnName = enName.toLowerCase(Locale.CHINESE);
			String url=BASE_URL+lowCaseEnName+"/";
			if(fun!=null){
				url+=fun;
			}
			constellationData = parserHtml(url,cnName,enName,mTitleSeparator,dateName);
		}
		
		return constellationData;
	}
	/**
	 * Returns null when building the parser or setting its encoding throws; a ParserException
	 * after that returns the partly filled object, whose items may be unset.
	 */
	private ConstellationData parserHtml(String url,String cnName,String enName,String titleSeparator,String dateName){
		ConstellationData constellationData=null;
		try {
			// 创建解析器,传入要解析的URL地址
			Parser parser = new Parser(url);
			// The page bytes are decoded as GBK.
			parser.setEncoding(ENCODE_GBK);
			constellationData=new ConstellationData();
			constellationData.mCnName = cnName;
			constellationData.mEnName = enName;
			constellationData.mDataSource = getDataSourceName();
			// 对HTML页面中<dd><h4>结点进行初次过滤
			NodeFilter rootFilterDate = new AndFilter(new TagNameFilter("dd"), new HasChildFilter(new TagNameFilter("h4")));
			NodeList featureNodeList = parser.extractAllNodesThatMatch(rootFilterDate);
			ArrayList<ConstellationData.ConstellationItem> constellationArray = new ArrayList<ConstellationData.ConstellationItem>();
			if (featureNodeList != null && featureNodeList.size() > 0) {
				// Only the first matching dd is used, and only its direct children are checked, as
				// an h4 heading or a ul list.
				NodeList featureList = featureNodeList.elementAt(0).getChildren();
				for (int index = 0;index<featureList.size();index++) {
					Node featureNode = featureList.elementAt(index);
					String tag=featureNode.getText();
					/*获取运势类型和日期*/
					if("h4".equals(tag)){
						String dateType=null;
						if(featureNode.getFirstChild()!=null){
							dateType = featureNode.getFirstChild().toPlainTextString();
						}
						// The date is the text that follows the first small element inside the
						// heading, not the text inside it.
						String date=getPlaintText(featureNode,"small");
						constellationData.mDataType = dateType;

						// A missing or empty page date is stored as it is; a differing one is
						// replaced by the expected label plus an asterisk.
						if(!TextUtils.isEmpty(date) && !date.equals(dateName)){
							//日期不一致，则记录这个不一致
							date=dateName+"*";
							constellationData.mReal = false;
						}
						constellationData.mDate = date;
					}else if("ul".equals(tag)){

						NodeList featureChildList = featureNode.getChildren();
						if(featureChildList!=null){
							for (int i=0;i<featureChildList.size();i++) {
								Node featureChildNode = featureChildList.elementAt(i);
								String childTag = featureChildNode.getText();
								/*读取实质内容*/
								if(childTag != null && childTag.contains("li")){
									// Each li gives one item: its first child's text is the key
									// and its last child's text the value.
									Node keyNode = featureChildNode.getFirstChild();
									String key=null;
									if(keyNode!=null)key=keyNode.toPlainTextString();

									int star = 0;
									int barStyle = 2;
									String valueString=null;
									if(featureChildNode.getLastChild()!=null){
										valueString=featureChildNode.getLastChild().toPlainTextString();
									}

									// A row with no text value is a rating bar, read from the raw
									// HTML between the last "width:" and the last "px;".
									if(TextUtils.isEmpty(valueString)){
										valueString = featureChildNode.toHtml();
										if(!TextUtils.isEmpty(valueString)){
											//评分条宽度每16像素为一颗星
											String pattern="width:";
											int startIndex=valueString.lastIndexOf(pattern)+pattern.length();
											int endIndex=valueString.lastIndexOf("px;");
											if(endIndex!=-1&&startIndex!=-1&&endIndex>startIndex){
												valueString=valueString.substring(startIndex,endIndex);
												if(valueString!=null && TextUtils.isDigitsOnly(valueString)){
													// Every 16 pixels of bar width is one star, so
													// width:48px; gives 3 stars and bar style 0; a
													// non-numeric width leaves the extracted text as the
													// value with 0 stars and style 2.
													star=Integer.parseInt(valueString)/16;
													barStyle=0;
												}
											}
										}
									}

									ConstellationData.ConstellationItem item = new ConstellationData.ConstellationItem(key, star, valueString, barStyle, true);
									constellationArray.add(item);
								}
							}
						}
					}
				}
			}
			
			// The first extraction consumes the page, so the parser is rewound before the second
			// pass scans it again from the start.
			parser.reset();

			NodeFilter rootFilterDetailed = new AndFilter(new TagNameFilter("div"), new HasAttributeFilter("class","c_cont"));
			NodeList detailedList = parser.extractAllNodesThatMatch(rootFilterDetailed);
			if (detailedList != null && detailedList.size() > 0) {
				//只获取到首个结果,使用elementAt(i)获取结点
				NodeList detailedNodeList = detailedList.elementAt(0).getChildren();
				// Each child of the first c_cont div may give a text section keyed by the text
				// after its strong element.
				for (int index = 0;detailedNodeList!=null&&index<detailedNodeList.size();index++){
					Node featureNode = detailedNodeList.elementAt(index);
					//获取详情
					String key=getPlaintText(featureNode,"strong");
					String valueString=null;
					if(featureNode.getLastChild()!=null){
						valueString = featureNode.getLastChild().toPlainTextString();
					}
					// The title separator is added only when missing, so a key never ends with it
					// twice.
					if(!TextUtils.isEmpty(key)&&!key.endsWith(titleSeparator))key+=titleSeparator;
					// Sections lacking a key or a value are dropped; kept ones use bar style 1 and
					// no stars.
					if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(valueString)){
						int star = 0;
						int barStyle = 1;
						ConstellationData.ConstellationItem item = new ConstellationData.ConstellationItem(key, star, valueString, barStyle, true);
						constellationArray.add(item);
					}
				}
			}
			// The list only ever holds newly built items, so the copy fills every slot of the
			// array.
			ConstellationData.ConstellationItem[] items = new ConstellationData.ConstellationItem[constellationArray.size()];
			int index=0;
			for (ConstellationData.ConstellationItem item :constellationArray){
				if(item!=null){
					items[index]=item;
					index++;
				}
			}
			constellationData.mItems=items;
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return constellationData;
	}
	
	
	
	/**
	 * Searches the node and its descendants for the tag and returns the plain text of the first
	 * match's next sibling, or null when there is no match or no sibling.
	 */
	private static String getPlaintText(Node node, String tagName){
		NodeList children = new NodeList();
		NodeFilter nodeFilter = new TagNameFilter(tagName);
		node.collectInto(children, nodeFilter);
		if (children != null && children.size() > 0) {
			//只获取到首个结果,使用elementAt(i)获取结点
			Node childNode = children.elementAt(0);
			if(childNode!=null&&childNode.getNextSibling()!=null)
				return childNode.getNextSibling().toPlainTextString();
		}
		return null;
	}
	/**
	 * Returns the named attribute of the first descendant with that tag that carries the
	 * attribute, or null when none does.
	 */
	public static String getAttribute(Node node, String tagName, String attributeName) {
		NodeList children = new NodeList();
		NodeFilter nodeFilter = new AndFilter(new TagNameFilter(tagName), new HasAttributeFilter(attributeName));
		node.collectInto(children, nodeFilter);
		String attribute = null;
		if (children != null && children.size() > 0) {
			//只获取到首个结果,使用elementAt(i)获取结点
			Tag attributeTag =(Tag) children.elementAt(0);
			attribute= attributeTag.getAttribute(attributeName);
		}
		return attribute;
	}

	@Override
	public CharSequence getTodayDataName() {
		long now=System.currentTimeMillis();
		Calendar nowCalendar=Calendar.getInstance();
		nowCalendar.setTimeInMillis(now);
		String inFormat = mContext.getString(R.string.start_day_date_format);
		// Uses the same start-day format as the dates compared in parserHtml, so a matching page
		// date counts as current.
		return DateFormat.format(inFormat, nowCalendar);
	}
	@Override
	public CharSequence getTomorrowDataName() {
		long now=System.currentTimeMillis();
		Calendar nowCalendar=Calendar.getInstance();
		nowCalendar.setTimeInMillis(now);
		nowCalendar.add(Calendar.DAY_OF_MONTH, 1);
		String inFormat = mContext.getString(R.string.start_day_date_format);
		return DateFormat.format(inFormat, nowCalendar);
	}
	@Override
	public CharSequence getWeekDataName() {
		String startFormat = mContext.getString(R.string.start_day_date_format);
		String endFormat = mContext.getString(R.string.end_day_date_format);
		long now=System.currentTimeMillis();
		Calendar calendar=Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setTimeInMillis(now);
		// DAY_OF_WEEK counts Sunday as 1, so stepping back by its value minus one lands on Sunday;
		// from Wednesday, which is 4, it goes back 3 days.
		int IntervalDayOfWeek=calendar.get(Calendar.DAY_OF_WEEK)-1;
		calendar.add(Calendar.DAY_OF_WEEK, -IntervalDayOfWeek);
		CharSequence startDateName=DateFormat.format(startFormat, calendar);
		// Six days after that Sunday is the Saturday that ends the week range.
		calendar.add(Calendar.DAY_OF_WEEK, 6);
		CharSequence endDateName = DateFormat.format(endFormat, calendar);
		return mContext.getString(R.string.while_date_format, startDateName,endDateName);
	}
	@Override
	public CharSequence getMonthDataName() {
		String startFormat = mContext.getString(R.string.start_day_date_format);
		String endFormat = mContext.getString(R.string.end_day_date_format);
		long now=System.currentTimeMillis();
		Calendar calendar=Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setTimeInMillis(now);
		// The month's length is read before moving to day 1, giving 30 for a 30-day month as the
		// last day.
		int lastDay=calendar.getActualMaximum(Calendar.DATE);
		calendar.set(Calendar.DATE, 1);
		CharSequence startDateName=DateFormat.format(startFormat, calendar);
		calendar.set(Calendar.DATE,lastDay);
		CharSequence endDateName = DateFormat.format(endFormat, calendar);
		return mContext.getString(R.string.while_date_format, startDateName,endDateName);
	}
	@Override
	public CharSequence getYearDataName() {
		String startFormat = mContext.getString(R.string.start_day_date_format);
		String endFormat = mContext.getString(R.string.end_day_date_format);
		long now=System.currentTimeMillis();
		Calendar calendar=Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setTimeInMillis(now);
		// The year's last day is 365 or 366, read before the calendar is moved to the first day.
		int lastDay=calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		CharSequence startDateName=DateFormat.format(startFormat, calendar);
		calendar.set(Calendar.DAY_OF_YEAR,lastDay);
		CharSequence endDateName = DateFormat.format(endFormat, calendar);
		return mContext.getString(R.string.while_date_format, startDateName,endDateName);
	}
	@Override
	public CharSequence getLoveDataName() {
		// The love page is labelled with the same range as the current year.
		return getYearDataName();
	}
	@Override
	public CharSequence getDayDataName(int year, int month, int day) {
		Calendar calendar=Calendar.getInstance();
		// As with the dated page, the 1-based month is shifted to Calendar's zero-based index
		// before formatting.
		calendar.set(year, month-1, day);
		String inFormat = mContext.getString(R.string.start_day_date_format);
		return DateFormat.format(inFormat, calendar);
	}

	
}
