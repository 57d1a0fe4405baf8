package net.cybelia.star.ad.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

import net.cybelia.star.ad.data.MyAppAdData;
import net.cybelia.star.ad.data.MyAppData;

/**
 * Reads the developer's own apps from an XML resource such as R.xml.my_apps. Every start tag whose
 * name ends with "app" is one app with the attributes name, desc (string resource names or plain
 * text), icon (drawable name) and url.
 */
public class MyAppsAdsUtils {

    private static final String APP = "app";
    private static final String NAME = "name";
    private static final String DESC = "desc";
    private static final String ICON = "icon";
    private static final String URL = "url";

    public static final String RES_TYPE_DRAWABLE = "drawable";
    public static final String RES_TYPE_STRING = "string";

    /**
     * @return the apps in document order; on a parse error the apps read so far
     */
    public static ArrayList<MyAppAdData> getMyAppsAds(Context context, int xmlResId) {
        return new ArrayList<MyAppAdData>(getMyApps(context, xmlResId));
    }

    /**
     * Same as {@link #getMyAppsAds(Context, int)}, as MyAppData entries for the own native ad.
     */
    public static ArrayList<MyAppData> getMyApps(Context context, int xmlResId) {
        ArrayList<MyAppData> apps = new ArrayList<MyAppData>();
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        XmlResourceParser parser = res.getXml(xmlResId);
        try {
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG
                        && parser.getName().endsWith(APP)) {
                    String name = getString(res, packageName, parser.getAttributeValue(null, NAME));
                    String desc = getString(res, packageName, parser.getAttributeValue(null, DESC));
                    String icon = parser.getAttributeValue(null, ICON);
                    int iconId = TextUtils.isEmpty(icon) ? 0
                            : res.getIdentifier(icon, RES_TYPE_DRAWABLE, packageName);
                    String url = parser.getAttributeValue(null, URL);
                    apps.add(new MyAppData(name, desc, iconId, url));
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return apps;
    }

    /**
     * @return the string resource of that name, or the value itself when there is none
     */
    private static String getString(Resources res, String packageName, String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        int id = res.getIdentifier(value, RES_TYPE_STRING, packageName);
        return id != 0 ? res.getString(id) : value;
    }
}
