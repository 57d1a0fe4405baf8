/*
 * Keeps one process-wide set of string parameters as a single JSON object, read once from
 * SettingsUtils and written back whole after each change. Every public read and write goes through
 * a synchronized method of the single instance and reaches the shared object through params().
 * That call loads the stored text on first use, and save() writes it back. Both steps work on the
 * cached object, so the cache and the stored text stay in step as long as only this class writes
 * that key.
 */
package net.cybelia.star.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.constant.Constants;

/**
 * Online parameters: a flat JSON object of name/value pairs, kept in SettingsUtils under
 * {@link #KEY_CONFIG_PARAMS}. Callers supply their own defaults (see
 * NormalUtils.getConfigParams), so with no stored value every default is served.
 * <p>
 * Values are set by {@link #setConfigParams(String, String)} (tests, developer tools): the app
 * has no reachable config server, so {@link #updateOnlineConfig()} fetches nothing.
 */
public class OnlineConfigAgent {

    /**
     * SettingsUtils key of the stored JSON text.
     */
    private static final String KEY_CONFIG_PARAMS = "key_online_config_params";

    /**
     * Only returned by getOnlineConfigUpdateInterval; nothing in this class schedules anything
     * with it.
     */
    private static final long UPDATE_INTERVAL = 6L * Constants.HOUR;

    private static OnlineConfigAgent mInstance;

    /**
     * Null until the first params() call, then kept for the life of the instance, so the stored
     * text is parsed at most once.
     */
    private JSONObject mParams;

    private OnlineConfigAgent() {
    }

    /**
     * Synchronized on the class, so two threads calling at once still get the same instance.
     */
    public static synchronized OnlineConfigAgent getInstance() {
        if (mInstance == null) {
            mInstance = new OnlineConfigAgent();
        }
        return mInstance;
    }

    /**
     * Never returns null: a missing, empty or unparseable stored text all give an empty object.
     */
    private synchronized JSONObject params() {
        if (mParams == null) {
            mParams = parse(SettingsUtils.getString(KEY_CONFIG_PARAMS));
        }
        return mParams;
    }

    /**
     * Malformed text is logged and replaced by an empty object, and the next setConfigParams then
     * overwrites the stored text with it.
     */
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
     * There is no config server to fetch from: the stored parameters stay as they are.
     */
    public void updateOnlineConfig() {
    }

    /**
     * Needs mParams already loaded, which setConfigParams ensures by calling params() first; it
     * writes the whole object, not just the changed key.
     */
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
        // An empty object gives null rather than "{}".
        return params.length() > 0 ? params.toString() : null;
    }

    /**
     * A list parameter: a comma-separated string, trimmed, empty entries dropped.
     *
     * @return the entries, or null when the parameter is not set
     */
    public synchronized List<String> getConfigParams(String key) {
        Object value = params().opt(key);
        // opt gives null for an absent key, and JSONObject.NULL stands for an explicit JSON null
        // in the stored text; both count as not set.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        List<String> list = new ArrayList<>();
        // Example: " a, ,b" splits into " a", " " and "b", and trimming and dropping the blank
        // leaves [a, b]. A set but blank value gives an empty list, not null. A non-string value
        // is turned into text first, so 3 gives ["3"].
        for (String item : value.toString().split(",")) {
            item = item.trim();
            if (item.length() > 0) {
                list.add(item);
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
        // Numbers and booleans held in the stored JSON come back as their text form.
        return value.toString();
    }

    /**
     * Sets one parameter and stores it; a null value removes it.
     */
    public synchronized void setConfigParams(String key, String value) {
        // A null key is ignored and nothing is saved.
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
        // Saves even when nothing was removed, which rewrites the same text.
        save();
    }
}
