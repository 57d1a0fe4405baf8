/*
 * Supplies constellation and zodiac data and fortune text for the app. The constellation and
 * zodiac lists are rebuilt from the bundled XML resources on every call. Lookups by data id or by
 * month and day scan a freshly built list. Static arrays turn a position into an icon or category
 * string id. Two methods fetch a web page for a given element, pick out one list or table, and
 * rewrite its inner HTML into paragraphs with a colored label span. Both return null when the page
 * yields no match or parsing fails.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.data.Constellation;
import net.cybelia.star.data.Zodiac;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.xmlpull.v1.XmlPullParserException;

public class ConstellationUtils {

    /**
     * Default template for getPhoneResult, passed as the fallback for the phone_luck_url config
     * parameter; %s receives the element.
     */
    private static final String PHONE_LUCK_URL = "https://jixiong.jihaoba.com/%s.htm";
    /**
     * Template for getQQResult, used directly with no config lookup; %s receives the element.
     */
    private static final String QQ_LUCK_URL = "http://www.xingzuo.com/suanming/qq/%s.html";

    /**
     * Icon drawables in zodiac order starting from aries, so index 9 is capricorn;
     * getConstellationIconById indexes it directly.
     */
    private static final int[] CONSTELLATION_ICONS = { R.drawable
        .ic_constellation_aries, R.drawable.ic_constellation_taurus, R
        .drawable.ic_constellation_gemini, R.drawable
        .ic_constellation_cancer, R.drawable.ic_constellation_leo, R
        .drawable.ic_constellation_virgo, R.drawable
        .ic_constellation_libra, R.drawable.ic_constellation_scorpio, R
        .drawable.ic_constellation_sagittarius, R.drawable
        .ic_constellation_capricorn, R.drawable
        .ic_constellation_aquarius, R.drawable.ic_constellation_pisces };

    /**
     * Category title strings indexed by category position, with 0 being the all entry.
     */
    private static final int[] CATEGORY_STRINGS = { R.string.all, R
        .string.love, R.string.character, R.string.interest, R.string
        .wealth, R.string.iq, R.string.occupation, R.string.social, R
        .string.hoax, R.string.comprehensive };

    /**
     * The id must be in 0 to 11, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public static int getConstellationIconById(int id) {
        return CONSTELLATION_ICONS[id];
    }

    /**
     * The id must be in 0 to 9, one per entry of CATEGORY_STRINGS.
     */
    public static int getCategoryStringById(int id) {
        return CATEGORY_STRINGS[id];
    }

    /**
     * Parses the whole XML resource on each call. Returns the first entry whose dataId equals
     * constellationId, skipping null entries, or null when none matches.
     */
    public static Constellation getConstellationById(Context context, int
        constellationId) {
        ArrayList<Constellation> constellations = getConstellations
            (context);
        // 根据星座dataId查找星座
        if (constellations != null && constellations.size() > 0) {
            for (Constellation constellation : constellations) {
                if (constellation != null && constellationId == constellation
                    .getDataId()) {
                    return constellation;
                }
            }
        }
        return null;
    }

    // 根据日期获得一个星座
    public static Constellation getConstellationByDate(Context context,
        int month, int day) {
        // Each time attribute is read as a start and an end joined by an en dash, each side
        // written as month.day. For example, 3.21–4.19 gives start 3/21 and end 4/19, so month 4
        // day 1 matches. An entry whose sides do not both split into two numbers keeps a zero and
        // is skipped.
        ArrayList<Constellation> constellations = getConstellations
                (context);
        if (constellations != null && constellations.size() > 0) {
            for (Constellation constellation : constellations) {
                if (constellation != null) {
                    String time = constellation.getTime();
                    String[] times = time.split("–");
                    if (times != null && times.length > 1) {
                        String dateTime0 = times[0];
                        String dateTime1 = times[1];
                        String[] dateTimeArr0 = dateTime0.split("\\.");
                        String[] dateTimeArr1 = dateTime1.split("\\.");
                        int startMonth = 0;
                        int startDay = 0;
                        int endMonth = 0;
                        int endDay = 0;
                        if (dateTimeArr0 != null && dateTimeArr0.length > 1) {
                            // parseInt throws NumberFormatException on non-numeric parts, and this
                            // method does not catch it.
                            startMonth = Integer.parseInt(dateTimeArr0[0]);
                            startDay = Integer.parseInt(dateTimeArr0[1]);
                        }
                        if (dateTimeArr1 != null && dateTimeArr1.length > 1) {
                            endMonth = Integer.parseInt(dateTimeArr1[0]);
                            endDay = Integer.parseInt(dateTimeArr1[1]);
                        }
                        if (startMonth > 0 && startDay > 0 && endMonth > 0
                                && endDay > 0) {
                            // The range test assumes start and end fall in the same year, so a
                            // range crossing the new year never satisfies it.
                            if ((month > startMonth || (month == startMonth &&
                                    day >= startDay)) && (month < endMonth ||
                                    (month == endMonth && day <= endDay))) {
                                return constellation;
                            } else if ((month == 1 && day <= 19) || (month ==
                                    12 && day >= 22)) {
                                // For 1/1 to 1/19 or 12/22 to 12/31, the first valid entry that
                                // does not contain the date returns index 9 straight away, and
                                // later entries are not checked. The XML list must therefore hold
                                // capricorn at position 9 and have at least ten entries.
                                return constellations.get(9); // 摩羯座
                            }
                        }
                    }
                }
            }
        }
        // Null when no entry matches or the list is empty.
        return null;
    }

    /**
     * 获取xml中定义的星座列表
     * @param context
     * @return 星座列表
     */
    public static ArrayList<Constellation> getConstellations(Context context) {
        // Each start tag whose name ends with constellation becomes one Constellation; the loop
        // passes over all other events.
        Resources resources = context.getResources();
        XmlResourceParser xrp = resources.getXml(R.xml.constellations);
        ArrayList<Constellation> data = null;
        try {
            data = new ArrayList<Constellation>();
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    if (xrp.getName().endsWith("constellation")) {
                        // 星座名称
                        String name = xrp.getAttributeValue(null, "name");
                        // Each text attribute is first tried as the name of a string resource.
                        // getIdentifier returns 0 when none exists, and then the raw attribute
                        // text is kept. For example, a name that matches a string resource is
                        // replaced by that resource's text.
                        int nameid = resources.getIdentifier(name, "string",
                                context.getPackageName());
                        if (nameid != 0) {
                            name = resources.getString(nameid);
                        }
                        // 星座值
                        String value = xrp.getAttributeValue(null, "value");
                        int valueid = resources.getIdentifier(value, "string",
                                context.getPackageName());
                        if (valueid != 0) {
                            value = resources.getString(valueid);
                        }
                        // 星座时间
                        String time = xrp.getAttributeValue(null, "time");
                        int timeid = resources.getIdentifier(time, "string",
                                context.getPackageName());
                        if (timeid != 0) {
                            time = resources.getString(timeid);
                        }
                        // 星座图标
                        String icon = xrp.getAttributeValue(null, "icon");
                        // 星座编号
                        String dataId = xrp.getAttributeValue(null, "data_id");
                        // Stays 0 unless data_id is all digits; getConstellationById compares
                        // against this value.
                        int id = 0;
                        if (TextUtils.isDigitsOnly(dataId)) {
                            id = Integer.parseInt(dataId);
                        }
                        // 星座描述
                        String description = xrp.getAttributeValue(null, "description");
                        int descriptionId = resources.getIdentifier(description, "string",
                                context.getPackageName());
                        if (descriptionId != 0) {
                            description = resources.getString(descriptionId);
                        }
                        // 星座解释
                        String analysis = xrp.getAttributeValue(null, "analysis");
                        int analysisId = resources.getIdentifier(analysis, "string",
                                context.getPackageName());
                        if (analysisId != 0) {
                            analysis = resources.getString(analysisId);
                        }
                        // 星座性格
                        String character = xrp.getAttributeValue(null, "character");
                        int characterId = resources.getIdentifier(character, "string",
                                context.getPackageName());
                        if (characterId != 0) {
                            character = resources.getString(characterId);
                        }

                        // The icon is passed on as raw attribute text, not resolved as a resource
                        // like the other text fields.
                        Constellation constellation = new Constellation(name, value,
                                time, id, icon, description, analysis, character);
                        data.add(constellation);
                    }
                }
                // next must run on every pass, including non-matching events, or the loop would
                // stop advancing.
                xrp.next();
            }
            // On XML or IO errors, the catch blocks fall through and the entries read so far are
            // returned instead. The parser is closed in every case.
            return data;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xrp.close();
        }
        return data;
    }

    /**
     * 获取xml中定义的属相列表
     * @param context
     * @return 属相列表
     */
    public static ArrayList<Zodiac> getZodiacs(Context context) {
        // Uses the same parsing scheme as getConstellations on the zodiacs resource: tags ending
        // with zodiac, and name and value resolved through string resources when possible. The
        // icon is kept raw, data_id is parsed only when all digits, and partial results are
        // returned on parse errors.
        Resources resources = context.getResources();
        XmlResourceParser xrp = resources.getXml(R.xml.zodiacs);
        ArrayList<Zodiac> data = null;
        try {
            data = new ArrayList<Zodiac>();
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    if (xrp.getName().endsWith("zodiac")) {
                        // 属相名称
                        String name = xrp.getAttributeValue(null, "name");
                        int nameid = resources.getIdentifier(name, "string",
                                context.getPackageName());
                        if (nameid != 0) {
                            name = resources.getString(nameid);
                        }
                        // 属相值
                        String value = xrp.getAttributeValue(null, "value");
                        int valueid = resources.getIdentifier(value, "string",
                                context.getPackageName());
                        if (valueid != 0) {
                            value = resources.getString(valueid);
                        }
                        // 属相图标
                        String icon = xrp.getAttributeValue(null, "icon");
                        // 属相编号
                        String dataId = xrp.getAttributeValue(null, "data_id");
                        int id = 0;
                        if (TextUtils.isDigitsOnly(dataId)) {
                            id = Integer.parseInt(dataId);
                        }

                        Zodiac zodiac = new Zodiac(name, value, id,
                                icon);
                        data.add(zodiac);
                    }
                }
                xrp.next();
            }
            return data;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xrp.close();
        }
        return data;
    }

    /**
     * Builds the URL from the configured template, fetches the page through HttpUtils.getJson and
     * parses it from that string. Only the first ul whose class is uk-list xiangqing is used. In
     * its children's HTML, li becomes p and each span gets an inline color, so
     * <li><span>X</span>Y</li> becomes <p><span style=...>X</span>Y</p>. Any exception or a
     * missing list gives null, while empty child HTML is returned as that empty string.
     */
    public static String getPhoneResult(String element) {
        String url = String.format(NormalUtils.getConfigParams("phone_luck_url", PHONE_LUCK_URL), element);
        try {
            String page = HttpUtils.getJson(url);
            Parser parser;
            parser = new Parser ();
            parser.setEncoding("UTF-8");
            parser.setInputHTML(page);
            HasAttributeFilter classFilter = new HasAttributeFilter ("class",
                    "uk-list xiangqing");
            TagNameFilter tagFilter = new TagNameFilter ("ul");
            AndFilter listFilter = new AndFilter (tagFilter, classFilter);
            NodeList nodeList = parser.extractAllNodesThatMatch (listFilter);
            if (nodeList != null && nodeList.size() > 0) {
                Node ul = nodeList.elementAt(0);
                if (ul != null) {
                    NodeList childList = ul.getChildren();
                    if (childList != null) {
                        String html = childList.toHtml();
                        if (!TextUtils.isEmpty(html)) {
                            html = html.replaceAll("<li>", "<p>");
                            html = html.replaceAll("</li>", "</p>");
                            html = html.replaceAll("<span>", "<span style='color: #f93967;'>");
                        }
                        return html;
                    }
                }
            }
        } catch (ParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getPhoneResult, the parser fetches the URL itself. Only ParserException is caught, so
     * other runtime errors reach the caller.
     */
    public static String getQQResult(String element) {
        String url = String.format(QQ_LUCK_URL, element);
        Parser parser;
        try {
            parser = new Parser (url);
            parser.setEncoding("UTF-8");
            HasAttributeFilter classFilter = new HasAttributeFilter ("class",
                    "number_table");
            TagNameFilter tagFilter = new TagNameFilter ("table");
            AndFilter tableFilter = new AndFilter (tagFilter, classFilter);
            NodeList nodeList = parser.extractAllNodesThatMatch (tableFilter);
            if (nodeList != null && nodeList.size() > 0) {
                Node table = nodeList.elementAt(0);
                if (table != null) {
                    NodeList childList = table.getChildren();
                    if (childList != null) {
                        String html = childList.toHtml();
                        if (!TextUtils.isEmpty(html)) {
                            // Unwraps the table into one paragraph per row. Order matters: the
                            // left cell's </strong></td> becomes a full-width colon and closing
                            // span before the general </td> rule runs. Otherwise that rule would
                            // close the label cell as a paragraph. A row <tr><td
                            // class="number_table-l"><strong>A</strong></td><td
                            // class="number_table-r">B</td></tr> becomes <p><span
                            // style=...>A：</span>B</p>.
                            html = html.replaceAll("<span style=\"color:red;\">", "");
                            html = html.replaceAll("</span>", "");
                            html = html.replaceAll("<tbody>", "");
                            html = html.replaceAll("</tbody>", "");
                            html = html.replaceAll("<tr>", "");
                            html = html.replaceAll("</tr>", "");
                            html = html.replaceAll("<td class=\"number_table-l\"><strong>", "<p><span " +
                                    "style='color: #f93967;'>");
                            html = html.replaceAll("</strong></td>", "：</span>");
                            html = html.replaceAll("<td class=\"number_table-r\">", "");
                            html = html.replaceAll("</td>", "</p>");
                            // This is a regex alternation, so both corner bracket characters are
                            // deleted wherever they appear.
                            html = html.replaceAll("『|』", "");
                        }
                        return html;
                    }
                }
            }
        } catch (ParserException e) {
            e.printStackTrace();
        }
        return null;
    }
}
