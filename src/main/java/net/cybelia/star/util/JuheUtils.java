/*
 * Every public method fills one URL template and hands it to query. query rejects null arguments,
 * takes the base address from an online parameter or the built-in default, and URL-encodes the
 * arguments. It then fetches the answer through NormalUtils.getJson and maps it onto the result
 * class with JsonUtils. Before mapping, isSuccess checks error_code, so an error answer is never
 * mapped into an empty object. The five constellation calls share one template and differ only in
 * the period word and the result class. Keys are read on every call, so a changed online parameter
 * takes effect on the next request.
 */
package net.cybelia.star.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.cybelia.star.data.DreamDetail;
import net.cybelia.star.data.DreamList;
import net.cybelia.star.data.HistoryEventDetail;
import net.cybelia.star.data.JuheDayConstellation;
import net.cybelia.star.data.JuheMonthConstellation;
import net.cybelia.star.data.JuheWeekConstellation;
import net.cybelia.star.data.JuheYearConstellation;
import net.cybelia.star.data.QQData;

/**
 * Client of the Juhe (聚合数据) web APIs: dream interpretation, "today in history" details, QQ
 * number fortune and constellation fortunes. Every call blocks (worker thread only) and returns
 * null on any failure, including an answer whose error_code is not 0.
 * <p>
 * Base addresses and API keys are online parameters (NormalUtils.getConfigParams), so they can be
 * pointed elsewhere, e.g. at a local test server:
 * <pre>
 *   juhe_base_url               default http://v.juhe.cn         dream, history
 *   juhe_qq_base_url            default http://japi.juhe.cn      QQ number
 *   juhe_constellation_base_url default http://web.juhe.cn:8080  constellation
 *   juhe_dream_key, juhe_history_key, juhe_qq_key, juhe_constellation_key   default ""
 * </pre>
 */
public class JuheUtils {

    private static final String TAG = "JuheUtils";

    public static final String PARAM_BASE_URL = "juhe_base_url";
    public static final String PARAM_QQ_BASE_URL = "juhe_qq_base_url";
    public static final String PARAM_CONSTELLATION_BASE_URL = "juhe_constellation_base_url";

    public static final String DEFAULT_BASE_URL = "http://v.juhe.cn";
    public static final String DEFAULT_QQ_BASE_URL = "http://japi.juhe.cn";
    public static final String DEFAULT_CONSTELLATION_BASE_URL = "http://web.juhe.cn:8080";

    private static final String PARAM_DREAM_KEY = "juhe_dream_key";
    private static final String PARAM_HISTORY_KEY = "juhe_history_key";
    private static final String PARAM_QQ_KEY = "juhe_qq_key";
    private static final String PARAM_CONSTELLATION_KEY = "juhe_constellation_key";

    /**
     * query fills the %s placeholders of each template in order from its varargs. The arguments
     * must therefore follow the template's order, with the key last.
     */
    private static final String DREAM_QUERY_PATH = "/dream/query?full=0&q=%s&key=%s";
    private static final String DREAM_DETAIL_PATH = "/dream/queryid?id=%s&key=%s";
    private static final String HISTORY_DETAIL_PATH = "/todayOnhistory/queryDetail.php?e_id=%s&key=%s";
    private static final String QQ_PATH = "/qqevaluate/qq?qq=%s&key=%s";
    /**
     * Three placeholders, in order: constellation name, period type, key.
     */
    private static final String CONSTELLATION_PATH = "/constellation/getAll?consName=%s&type=%s&key=%s";

    /**
     * Dreams matching keyword.
     */
    public static DreamList queryDream(String keyword) {
        return query(PARAM_BASE_URL, DEFAULT_BASE_URL, DREAM_QUERY_PATH, DreamList.class,
                keyword, key(PARAM_DREAM_KEY));
    }

    /**
     * Explanation of the dream with id.
     */
    public static DreamDetail queryDreamDetail(String id) {
        return query(PARAM_BASE_URL, DEFAULT_BASE_URL, DREAM_DETAIL_PATH, DreamDetail.class,
                id, key(PARAM_DREAM_KEY));
    }

    /**
     * Details of the history event eventId.
     */
    public static HistoryEventDetail queryHistoryDetail(String eventId) {
        return query(PARAM_BASE_URL, DEFAULT_BASE_URL, HISTORY_DETAIL_PATH, HistoryEventDetail.class,
                eventId, key(PARAM_HISTORY_KEY));
    }

    /**
     * Fortune of a QQ number.
     */
    public static QQData queryQQ(String qq) {
        return query(PARAM_QQ_BASE_URL, DEFAULT_QQ_BASE_URL, QQ_PATH, QQData.class,
                qq, key(PARAM_QQ_KEY));
    }

    /**
     * @param consName an entry of R.array.constellation_values, e.g. 白羊座
     */
    public static JuheDayConstellation getTodayConstellation(String consName) {
        return constellation(consName, "today", JuheDayConstellation.class);
    }

    public static JuheDayConstellation getTomorrowConstellation(String consName) {
        return constellation(consName, "tomorrow", JuheDayConstellation.class);
    }

    public static JuheWeekConstellation getWeekConstellation(String consName) {
        return constellation(consName, "week", JuheWeekConstellation.class);
    }

    public static JuheMonthConstellation getMonthConstellation(String consName) {
        return constellation(consName, "month", JuheMonthConstellation.class);
    }

    public static JuheYearConstellation getYearConstellation(String consName) {
        return constellation(consName, "year", JuheYearConstellation.class);
    }

    /**
     * type is one of the fixed words passed by the public methods above. It is encoded and sent
     * like any other argument.
     */
    private static <T> T constellation(String consName, String type, Class<T> clazz) {
        return query(PARAM_CONSTELLATION_BASE_URL, DEFAULT_CONSTELLATION_BASE_URL, CONSTELLATION_PATH, clazz,
                consName, type, key(PARAM_CONSTELLATION_KEY));
    }

    private static String key(String param) {
        return NormalUtils.getConfigParams(param, "");
    }

    /**
     * Builds base URL + path (arguments URL-encoded), fetches it and maps the answer to clazz.
     */
    private static <T> T query(String baseParam, String baseDefault, String pathFormat, Class<T> clazz,
                               String... args) {
        // A null argument stops the call before any request is made, since URLEncoder.encode
        // cannot take null.
        for (String arg : args) {
            if (arg == null) {
                return null;
            }
        }
        String base = NormalUtils.getConfigParams(baseParam, baseDefault);
        // An online parameter set to an empty value is treated like an unset one.
        if (TextUtils.isEmpty(base)) {
            base = baseDefault;
        }
        // The templates already start with "/", so a base ending in "/" would produce "//". Only
        // one trailing slash is removed.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        try {
            Object[] encoded = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // URLEncoder turns spaces into "+" and non-ASCII text into percent-encoded UTF-8
                // bytes. A Chinese constellation name or dream keyword therefore fits safely in
                // the query string.
                encoded[i] = URLEncoder.encode(args[i], "UTF-8");
            }
            // getJson returns null on a network failure or an error status, and isSuccess rejects
            // null.
            String json = NormalUtils.getJson(base + String.format(pathFormat, encoded));
            if (!isSuccess(json)) {
                return null;
            }
            return JsonUtils.getInstance().toObject(json, clazz);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * True for a JSON object whose error_code is 0.
     */
    private static boolean isSuccess(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            // The answer is parsed here and parsed again by JsonUtils. This pass only inspects
            // error_code.
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return false;
            }
            JsonObject object = element.getAsJsonObject();
            JsonElement code = object.get("error_code");
            // A missing, non-zero or non-primitive error_code is a failure. A primitive that is
            // not a number makes getAsInt throw, and the catch below turns that into false as
            // well. Example: {"error_code":0,...} passes, while {"error_code":1,"reason":"..."} is
            // logged and rejected.
            if (code != null && code.isJsonPrimitive() && code.getAsInt() == 0) {
                return true;
            }
            LogUtils.i(TAG, "error answer: " + object.get("error_code") + " " + object.get("reason"));
        } catch (RuntimeException e) {
            LogUtils.i(TAG, "not JSON: " + e.getMessage());
        }
        return false;
    }
}
