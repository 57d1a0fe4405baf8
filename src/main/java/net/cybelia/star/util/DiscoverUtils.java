/*
 * Tracks which discover entries, keyed by view id, carry a new flag and which are listed in the
 * force table, and stores two like preferences. Defaults come from the static SparseBooleanArray
 * tables. The new flag can be overridden in SettingsUtils under a key that includes the app
 * version code, so each version starts again from the defaults.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.util.SparseBooleanArray;

import net.cybelia.star.R;

public class DiscoverUtils {

    public static boolean DISPLAY_NEW_FEATURE_RATING = false;
    private static final String KEY_DISPLAY_NEW_FLAG = "key_display_new_flag";
    private static final String KEY_LIKE_NEW_FUNCTION = "key_like_new_function"; // 喜欢新功能
    private static final String KEY_FORCE_LIKE_APP = "key_force_like_app"; // 强行赞赏本App

    /**
     * Ids absent from either table read as false through SparseBooleanArray.get.
     */
    public static SparseBooleanArray mHashMapOfNew;
    static {
        mHashMapOfNew = new SparseBooleanArray();
        mHashMapOfNew.append(R.id.id_ziweicaiyun, true);
        mHashMapOfNew.append(R.id.id_xingzuozhanbu, true);
        mHashMapOfNew.append(R.id.id_baziyunshi, true);
        mHashMapOfNew.append(R.id.id_liunian, true);
    }

    public static boolean DISPLAY_FORCE_RATING = false;
    public static SparseBooleanArray mHashMapOfForce;
    static {
        mHashMapOfForce = new SparseBooleanArray();
        mHashMapOfForce.append(R.id.id_luck_search, true);
        mHashMapOfForce.append(R.id.id_constellation_match, true);
        mHashMapOfForce.append(R.id.id_constellation_analysis, true);
        mHashMapOfForce.append(R.id.id_constellation_character, true);
        mHashMapOfForce.append(R.id.id_zodiac_character, true);
        mHashMapOfForce.append(R.id.id_blood_character, true);
    }

    /**
     * Example: version code 12 and id 5 give the key key_display_new_flag_12_5. A stored value
     * wins; otherwise the table default applies.
     */
    public static boolean getNew(Context context, int id) {
        String key = KEY_DISPLAY_NEW_FLAG + "_" + NormalUtils.getAppVersionCode
                (context) + "_" + id;
        if (SettingsUtils.hasKey(key)) {
            return SettingsUtils.getBoolean(key);
        }
        return mHashMapOfNew.get(id);
    }

    public static boolean getNew(int id) {
        return mHashMapOfNew.get(id);
    }

    public static boolean forceLikeApp(int id) {
        return mHashMapOfForce.get(id);
    }

    /**
     * Writes only for ids with a true default in mHashMapOfNew; for any other id it returns false
     * without touching settings.
     */
    public static boolean setNew(Context context, int id, boolean flag) {
        String key = KEY_DISPLAY_NEW_FLAG + "_" + NormalUtils.getAppVersionCode
                (context) + "_" + id;
        if (mHashMapOfNew.get(id)) {
            return SettingsUtils.putBoolean(key, flag);
        }
        return false;
    }

    public static boolean setLikeNewFunction(Context context, boolean like) {
        return SettingsUtils.putBoolean(KEY_LIKE_NEW_FUNCTION + "_" + NormalUtils
                .getAppVersionCode(context), like);
    }

    /**
     * Keyed per version code, and true when nothing is stored.
     */
    public static boolean getLikeNewFunction(Context context) {
        return SettingsUtils.getBoolean(KEY_LIKE_NEW_FUNCTION + "_" + NormalUtils
                .getAppVersionCode(context), true);
    }

    public static boolean setForceLikeApp(boolean like) {
        return SettingsUtils.putBoolean(KEY_FORCE_LIKE_APP, like);
    }

    /**
     * Not keyed by version, so the stored answer persists across updates; true when unset.
     */
    public static boolean getForceLikeApp() {
        return SettingsUtils.getBoolean(KEY_FORCE_LIKE_APP, true);
    }
}
