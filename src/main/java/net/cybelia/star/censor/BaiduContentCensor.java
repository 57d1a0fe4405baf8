/*
 * Sends user text or images to a remote moderation service and reports a pass or fail boolean to a
 * callback. Each check starts its own thread and builds a form body. post sends it to the
 * configured base URL plus a fixed path, with an optional access token. isPass parses the reply,
 * and deliver posts the boolean to the main looper. Configuration is read on every request, so
 * changed online parameters apply to the next check.
 */
package net.cybelia.star.censor;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.net.URLEncoder;

import net.cybelia.star.util.HttpUtils;
import net.cybelia.star.util.NormalUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for Baidu's content moderation web API ("text_censor/v2/user_defined" and
 * "img_censor/v2/user_defined"). Each check is a form POST; the JSON answer's "conclusionType" is
 * 1 when the content passes. Any other answer, a network error or an unreadable file counts as not
 * passed. Results are delivered on the main thread.
 *
 * The base URL is a setting: the online parameter {@link #CONFIG_BASE_URL}, else {@link #DEFAULT_BASE_URL}. The access token comes from the
 * online parameter {@link #CONFIG_ACCESS_TOKEN} and is left out of the request when empty.
 */
public class BaiduContentCensor {

    /**
     * The callback is invoked on the main thread; a null callback is allowed and receives nothing.
     */
    public interface ResultCallback<T> {
        void callback(T result);
    }

    public static final String DEFAULT_BASE_URL = "https://aip.baidubce.com/rest/2.0/solution/v1/";

    public static final String CONFIG_BASE_URL = "content_censor_url";

    public static final String CONFIG_ACCESS_TOKEN = "content_censor_access_token";

    private static final String TEXT_PATH = "text_censor/v2/user_defined";

    private static final String IMAGE_PATH = "img_censor/v2/user_defined";

    private BaiduContentCensor() {
    }

    /**
     * Checks a text (user name, nickname).
     */
    public static void textCensor(final String text, final ResultCallback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean pass = false;
                try {
                    // A null text is sent as an empty field; URL encoding keeps characters such as
                    // & and = from splitting the form body.
                    pass = isPass(post(TEXT_PATH, "text=" + URLEncoder.encode(text != null ? text : "", "UTF-8")));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This is reached after success or an IOException, so a network failure still
                // reports false.
                deliver(callback, pass);
            }
        }).start();
    }

    /**
     * Checks an image: a local file path (sent as Base64) or a URL.
     */
    public static void imageCensor(final String image, final ImageType type, final ResultCallback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean pass = false;
                try {
                    String body;
                    // Any type other than ImageType.URL is treated as a local file path. Its bytes
                    // are Base64-encoded without line breaks, then URL-encoded, because Base64 can
                    // contain + and / characters.
                    if (type == ImageType.URL) {
                        body = "imgUrl=" + URLEncoder.encode(image != null ? image : "", "UTF-8");
                    } else {
                        byte[] bytes = FileUtils.readFileByBytes(image);
                        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        body = "image=" + URLEncoder.encode(base64, "UTF-8");
                    }
                    pass = isPass(post(IMAGE_PATH, body));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                deliver(callback, pass);
            }
        }).start();
    }

    /**
     * The base URL now in force, always ending with "/".
     */
    public static String getBaseUrl() {
        // The empty check below also catches an online value that is present but empty, not only a
        // missing one.
        String url = NormalUtils.getConfigParams(CONFIG_BASE_URL, DEFAULT_BASE_URL);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_BASE_URL;
        }
        // Example: a configured value ending in "v1" becomes "v1/", so appending TEXT_PATH leaves
        // exactly one slash between them.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * True only for a JSON object whose "conclusionType" is 1.
     */
    static boolean isPass(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            // optInt falls back to 0 when the key is missing or not numeric, so such replies fail;
            // a reply that is not a JSON object throws and also fails.
            return new JSONObject(json).optInt("conclusionType", 0) == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    private static String post(String path, String body) throws IOException {
        String url = getBaseUrl() + path;
        // Read on every request; when present, it is URL-encoded and becomes the only query
        // parameter.
        String token = NormalUtils.getConfigParams(CONFIG_ACCESS_TOKEN, null);
        if (!TextUtils.isEmpty(token)) {
            url = url + "?access_token=" + URLEncoder.encode(token, "UTF-8");
        }
        return HttpUtils.postForm(url, body);
    }

    private static void deliver(final ResultCallback<Boolean> callback, final boolean pass) {
        if (callback != null) {
            // A new main-looper Handler per delivery lets callers update views directly from the
            // callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.callback(pass);
                }
            });
        }
    }

}
