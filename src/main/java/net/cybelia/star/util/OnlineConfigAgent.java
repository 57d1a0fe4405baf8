package net.cybelia.star.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.cybelia.star.constant.Constants;

/**
 * Online parameters: a flat JSON object of name/value pairs, kept in SettingsUtils under
 * {@link #KEY_CONFIG_PARAMS}. Callers supply their own defaults (see
 * NormalUtils.getConfigParams), so with no stored value every default is served.
 * <p>
 * Values are set by {@link #setConfigParams(String, String)} (tests, developer tools) or fetched
 * by {@link #updateOnlineConfig()} from the address in the parameter {@link #PARAM_CONFIG_URL}.
 * No such address is set by default, since the app has no reachable config server.
 */
public class OnlineConfigAgent {

    private static final String TAG = "OnlineConfigAgent";

    /**
     * SettingsUtils key of the stored JSON text.
     */
    public static final String KEY_CONFIG_PARAMS = "key_online_config_params";
    private static final String KEY_LAST_UPDATE_TIME = "key_online_config_last_update_time";

    /**
     * Parameter holding the URL of a JSON object to merge into the parameters.
     */
    public static final String PARAM_CONFIG_URL = "online_config_url";

    private static final long UPDATE_INTERVAL = 6L * Constants.HOUR;

    private static OnlineConfigAgent mInstance;

    private JSONObject mParams;

    private OnlineConfigAgent() {
    }

    public static synchronized OnlineConfigAgent getInstance() {
        if (mInstance == null) {
            mInstance = new OnlineConfigAgent();
        }
        return mInstance;
    }

    private synchronized JSONObject params() {
        if (mParams == null) {
            mParams = parse(SettingsUtils.getString(KEY_CONFIG_PARAMS));
        }
        return mParams;
    }

    private static JSONObject parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Fetches the parameters from {@link #PARAM_CONFIG_URL} on a worker thread, at most once per
     * update interval, and merges them into the stored ones. Does nothing when no URL is set.
     */
    public void updateOnlineConfig() {
        final String url = getConfigValue(PARAM_CONFIG_URL);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        long last = SettingsUtils.getLong(KEY_LAST_UPDATE_TIME, 0);
        long now = System.currentTimeMillis();
        if (last > 0 && now >= last && now - last < UPDATE_INTERVAL) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = HttpUtils.getJson(url);
                    if (!TextUtils.isEmpty(json)) {
                        merge(new JSONObject(json));
                        SettingsUtils.putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    LogUtils.i(TAG, "update failed: " + e);
                }
            }
        }).start();
    }

    private synchronized void merge(JSONObject fetched) throws JSONException {
        JSONObject params = params();
        Iterator<String> keys = fetched.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, fetched.get(key));
        }
        save();
    }

    private void save() {
        SettingsUtils.putString(KEY_CONFIG_PARAMS, mParams.toString());
    }

    /**
     * @return the refresh interval in milliseconds
     */
    public long getOnlineConfigUpdateInterval() {
        return UPDATE_INTERVAL;
    }

    /**
     * @return all stored parameters as JSON text, or null when there are none
     */
    public synchronized String getConfigParams() {
        JSONObject params = params();
        return params.length() > 0 ? params.toString() : null;
    }

    /**
     * A list parameter: a JSON array, or a comma-separated string, trimmed, empty entries dropped.
     *
     * @return the entries, or null when the parameter is not set
     */
    public synchronized List<String> getConfigParams(String key) {
        Object value = params().opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        List<String> list = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                String item = array.optString(i, "").trim();
                if (item.length() > 0) {
                    list.add(item);
                }
            }
        } else {
            for (String item : value.toString().split(",")) {
                item = item.trim();
                if (item.length() > 0) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * @return the parameter as text, or null when it is not set
     */
    public synchronized String getConfigValue(String key) {
        if (key == null) {
            return null;
        }
        Object value = params().opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }

    /**
     * Sets one parameter and stores it; a null value removes it.
     */
    public synchronized void setConfigParams(String key, String value) {
        if (key == null) {
            return;
        }
        JSONObject params = params();
        if (value == null) {
            params.remove(key);
        } else {
            try {
                params.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        save();
    }
}
