/*
 * Runs one IP lookup against a chosen web source and writes the resulting province and city into
 * Configuration. A useX call sets the source on the shared singleton, and startRequestLocation
 * takes a snapshot of it. A new thread then builds the request with getUrl from online parameters
 * and downloads it with NormalUtils.getJson. parse pulls out the two names, and only a non-null
 * pair is posted to the main looper for storing, logging and a toast. getUrl and parse are static
 * and need no Context.
 */
package net.cybelia.star.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.cybelia.star.config.Configuration;
import net.cybelia.star.util.NormalUtils;

/**
 * Locates the device by its IP address through a web API and stores the province and city in
 * Configuration. No IP is sent: each API takes the address the request comes from. The lookup runs
 * on a worker thread; the result is stored on the main thread.
 * <p>
 * Base addresses and keys are online parameters (NormalUtils.getConfigParams), so they can be
 * pointed elsewhere, e.g. at a local test server:
 * <pre>
 *   ip_location_baidu_url   default https://api.map.baidu.com      GET /location/ip?coor=bd09ll&ak=
 *   ip_location_tencent_url default https://apis.map.qq.com        GET /ws/location/v1/ip?key=
 *   ip_location_free1_url   default http://whois.pconline.com.cn   GET /ipJson.jsp?json=true
 *   ip_location_free2_url   default http://ip-api.com              GET /json/?lang=zh-CN
 *   ip_location_baidu_key, ip_location_tencent_key                 default ""
 * </pre>
 */
public class IPLocationService extends BaseLocationService {

    /**
     * Source keys compared with equals in getUrl and parse; any other value, null included, falls
     * through to the baidu branch of both.
     */
    private static final String BAIDU = "baidu";
    private static final String TENCENT = "tencent";
    private static final String FREE1 = "free1";
    private static final String FREE2 = "free2";

    /**
     * Public defaults, used when the matching online parameter is missing or empty.
     */
    public static final String DEFAULT_BAIDU_URL = "https://api.map.baidu.com";
    public static final String DEFAULT_TENCENT_URL = "https://apis.map.qq.com";
    public static final String DEFAULT_FREE1_URL = "http://whois.pconline.com.cn";
    public static final String DEFAULT_FREE2_URL = "http://ip-api.com";

    /**
     * Shared by all callers, so a source chosen by one caller stays in effect for the next lookup
     * started by any other.
     */
    private static IPLocationService mInstance;

    /**
     * Only the first call's context is kept; the contexts passed in later calls are ignored.
     */
    public static final IPLocationService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new IPLocationService(context);
        }
        return mInstance;
    }

    /**
     * Starts as baidu until a useX call changes it.
     */
    private String mSource = BAIDU;

    private IPLocationService(Context context) {
        super(context);
    }

    /**
     * Each useX returns this, so calls chain, for example
     * getInstance(context).useFree2().startRequestLocation().
     */
    public IPLocationService useBaidu() {
        mSource = BAIDU;
        return this;
    }

    public IPLocationService useTencent() {
        mSource = TENCENT;
        return this;
    }

    public IPLocationService useFree1() {
        mSource = FREE1;
        return this;
    }

    public IPLocationService useFree2() {
        mSource = FREE2;
        return this;
    }

    /**
     * One lookup with the source chosen last. A failed lookup or an answer without both province
     * and city stores nothing.
     */
    public void startRequestLocation() {
        // The snapshot is taken on the calling thread, so the URL and the parser on the worker
        // always use the same source, even if useX is called again while the lookup runs.
        final String source = mSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network work stays off the main thread; an empty or failed download reaches
                // parse, which turns it into null.
                final String[] place = parse(source, NormalUtils.getJson(getUrl(source)));
                if (place == null) {
                    log(source + " failed");
                    return;
                }
                // Storing and the toast are posted to the main looper, because the worker thread
                // has no looper and a toast needs one.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Both names come from the same answer and are written in one posted task,
                        // so province and city always come from the same lookup.
                        Configuration.getInstance(mContext).setProvince(place[0]);
                        Configuration.getInstance(mContext).setCity(place[1]);
                        // Example message: ip_tencent,<province>,<city>.
                        final String message = "ip_" + source + "," + place[0] + "," + place[1];
                        log(message);
                        toast(message);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the full request: the base from the online parameter, then the source's path and, for
     * baidu and tencent, the encoded key. For example, free2 with a base ending in "/" gives that
     * base without the slash, followed by "/json/?lang=zh-CN".
     */
    static String getUrl(String source) {
        if (TENCENT.equals(source)) {
            return base("ip_location_tencent_url", DEFAULT_TENCENT_URL)
                    + "/ws/location/v1/ip?key=" + key("ip_location_tencent_key");
        } else if (FREE1.equals(source)) {
            return base("ip_location_free1_url", DEFAULT_FREE1_URL) + "/ipJson.jsp?json=true";
        } else if (FREE2.equals(source)) {
            return base("ip_location_free2_url", DEFAULT_FREE2_URL) + "/json/?lang=zh-CN";
        }
        return base("ip_location_baidu_url", DEFAULT_BAIDU_URL)
                + "/location/ip?coor=bd09ll&ak=" + key("ip_location_baidu_key");
    }

    /**
     * An empty parameter is treated like a missing one. Only one trailing slash is cut, so "x//"
     * becomes "x/".
     */
    private static String base(String param, String def) {
        String base = NormalUtils.getConfigParams(param, def);
        if (TextUtils.isEmpty(base)) {
            base = def;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /**
     * The key is URL-encoded so that characters such as &, = or + cannot break the query string;
     * an unset key gives an empty value. Java always supports UTF-8, so the catch branch is not
     * expected to run.
     */
    private static String key(String param) {
        try {
            return URLEncoder.encode(NormalUtils.getConfigParams(param, ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Reads {province, city} from the answer of source, or null when the answer is an error or
     * lacks either name.
     * <pre>
     *   baidu   {"status":0,"content":{"address_detail":{"province":..,"city":..}}}
     *   tencent {"status":0,"result":{"ad_info":{"province":..,"city":..}}}
     *   free1   {"pro":..,"city":..,"err":""}
     *   free2   {"status":"success","regionName":..,"city":..}
     * </pre>
     */
    static String[] parse(String source, String json) {
        // A null or empty body means the download gave nothing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Surrounding whitespace is trimmed first. Text that is not a JSON object throws
            // JSONException and ends in the null return below.
            JSONObject object = new JSONObject(json.trim());
            String province;
            String city;
            if (TENCENT.equals(source)) {
                // A missing status counts as -1, so only an explicit 0 goes on; a missing result
                // or ad_info object throws and also gives null.
                if (object.optInt("status", -1) != 0) {
                    return null;
                }
                JSONObject info = object.getJSONObject("result").getJSONObject("ad_info");
                province = info.optString("province");
                city = info.optString("city");
            } else if (FREE1.equals(source)) {
                // free1 has no status check here. A failed answer is caught only by its names
                // being empty, since optString gives "" for a missing key.
                province = object.optString("pro");
                city = object.optString("city");
            } else if (FREE2.equals(source)) {
                // Any status other than the exact string "success" counts as a failure.
                if (!"success".equals(object.optString("status"))) {
                    return null;
                }
                province = object.optString("regionName");
                city = object.optString("city");
            } else {
                if (object.optInt("status", -1) != 0) {
                    return null;
                }
                // The same shape check as for tencent: a missing content or address_detail object
                // throws JSONException.
                JSONObject detail = object.getJSONObject("content").getJSONObject("address_detail");
                province = detail.optString("province");
                city = detail.optString("city");
            }
            // Both names are required, as with the SDK services.
            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                return new String[]{province, city};
            }
        } catch (JSONException e) {
            // Parse errors are printed and end in the null return below; they never reach the
            // worker thread as exceptions.
            e.printStackTrace();
        }
        return null;
    }
}
