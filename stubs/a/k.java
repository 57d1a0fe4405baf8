/* Stand-in for the obfuscated helper a.k of the com.qe.zaa SDK (JSON reading), as AppUpdateInfo calls it. */
package a;

import org.json.JSONException;
import org.json.JSONObject;

public class k {

    public static JSONObject a(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static int a(JSONObject json, String name, int fallback) {
        return json.optInt(name, fallback);
    }

    public static String a(JSONObject json, String name, String fallback) {
        return json.has(name) ? json.optString(name, fallback) : fallback;
    }

    public static JSONObject a(JSONObject json, String name, JSONObject fallback) {
        JSONObject value = json.optJSONObject(name);
        return value != null ? value : fallback;
    }
}
