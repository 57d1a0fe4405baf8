/*
 * Reads and writes the app's user settings and daily reward records in key/value storage through
 * SettingsUtils, with one fixed key string per setting. getInstance builds one shared instance on
 * its first call and keeps the Context it was given. That Context supplies the Resources for the
 * constellation and zodiac label arrays and the app version code appended to per-version keys.
 * Most methods are a put/get pair on one key, and the get side supplies the default used when
 * nothing was stored. The daily rules for sign-in, ad clicks and video rewards compare or key on
 * today's date as yyyy-MM-dd, so they start over when the local date changes.
 */
package net.cybelia.star.config;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import net.cybelia.star.R;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.SettingsUtils;

/**
 * Configure your personal option parameters
 * <p>
 * 配置您的个人选项参数
 */
public class Configuration {
    private static final String KEY_CREATE_SHORTCUT = "key_create_shortcut";// 用于标记应用是否已创建快捷方式
    private static final String KEY_AWARD_POINTS_FOR_NEW_USER = "key_award_points_for_new_user";
    private static final String KEY_AWARD_POINTS_FOR_SIGN_IN = "key_award_points_for_sign_in";
    private static final String KEY_AWARD_POINTS_FOR_CLICK_ADS = "key_award_points_for_click_ads";
    /**
     * Never used alone: the current date is appended after "_", giving a separate counter for each
     * day (key_watch_video_count_ followed by the yyyy-MM-dd date).
     */
    private static final String KEY_WATCH_VIDEO_COUNT = "key_watch_video_count";

    private static final String KEY_CONSTELLATION = "key_constellation";
    private static final String KEY_ZODIAC = "key_zodiac";
    private static final String KEY_ALWAYS_DISPLAY_ADS = "key_always_display_ads";
    private static final String KEY_ALARM_CONSTELLATION = "key_alarm_constellation";

    private static final String KEY_LAST_PSYCHOLOGICAL_TEST_OBJECT_ID = "key_last_psychological_test_object_id";
    private static final String KEY_LAST_NEWS_OBJECT_ID = "key_last_news_object_id";
    private static final String KEY_UPDATED_OF_PSYCHOLOGICAL_TEST = "key_updated_of_psychological_test";
    private static final String KEY_UPDATED_OF_NEWS = "key_updated_of_news";

    private static final String KEY_ALARM_HOUR = "key_alarm_hour";
    private static final String KEY_ALARM_MINUTE = "key_alarm_minute";
    private static final String KEY_SCHULTE_GRID_RECORD_TIME = "key_schulte_grid_record_time";
    private static final String KEY_JIYI_RECORD_TIME = "key_jiyi_record_time";
    private static final String KEY_SEE_COLOR_RECORD_SCORE = "key_see_color_record_score";
    /**
     * Used with "_" and the app version code appended, so with version code 12 the key is
     * key_like_app_of_version_12, and the stored answer reads false again after the version code
     * changes.
     */
    private static final String KEY_LIKE_APP_OF_VERSION = "key_like_app_of_version";
    private static final String KEY_NO_IMAGE_WHERE_NO_WIFI = "key_no_image_where_no_wifi";

    /**
     * Default reminder time is 10:00:00. Hour and minute can be overridden through setAlarmHour
     * and setAlarmMinute, but the second is never stored.
     */
    private static final int NOTIFY_DEFAULT_TIME_HOUR = 10;
    private static final int NOTIFY_DEFAULT_TIME_MINUTE = 0;
    private static final int NOTIFY_DEFAULT_TIME_SECOND = 0;

    /**
     * Day stamp pattern: two calls on the same local day give equal strings, and that equality is
     * what the daily reward checks test.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String KEY_PROVINCE = "key_province";
    private static final String KEY_CITY = "key_city";
    private static final String KEY_DATABASE_VERSION = "key_database_version";
    private static final String KEY_LOGIN_NAME = "key_login_name";

    private static final String KEY_CONTENT_TEXT_SIZE_INDEX = "key_content_text_size_index";// 内容字体大小索引
    private static final String KEY_LANGUAGE_INDEX = "key_language_index";// 语言索引

    private static final String KEY_CYCLE_AD_VERSION = "key_cycle_ad_version";

    private static final String KEY_AGREE_PRIVACY_POLICY = "key_agree_privacy_policy";// 是否同意隐私政策
    private static final String KEY_AGREE_REQUEST_PERMISSION = "key_agree_request_permission";// 是否同意请求运行时权限

    /**
     * Both setStartAppVersionTime and getStartAppVersionTime append "_" and the version code to
     * this key, so each new version starts with no stored time.
     */
    private static final String KEY_START_APP_VERSION_TIME = "key_start_app_version_time";// 获取APP当前版本的第一次启动时间
    private static final String KEY_START_APP_TIME = "key_start_app_time";// 获取APP第一次启动时间

    private static final String KEY_UPDATE_LUCK_VERSION = "key_update_luck_version";// 更新我的运势版本号

    private static final String KEY_SOLAR_BIRTHDAY = "key_solar_birthday";// 保存公历生日
    private static final String KEY_LUNAR_BIRTHDAY = "key_lunar_birthday";// 保存农历生日

    private static final String KEY_PERSONALIZED_ADS = "key_personalized_ads";// 保存展示个性化广告结果

    /**
     * Built lazily by getInstance and then reused; its Context and Resources are whatever was
     * passed on that first call.
     */
    private static Configuration mInstance = null;
    private Resources mRes;
    private Context mContext;

    /**
     * Private, so instances come only from getInstance; Resources are fetched once here and reused
     * by the label lookups.
     */
    private Configuration(Context context) {
        mContext = context;
        mRes = mContext.getResources();
    }

    /**
     * 获取实例，单例模式
     *
     * @return
     */
    public static Configuration getInstance(Context context) {
        // On later calls the context argument is ignored and the existing instance is returned.
        if (mInstance == null) {
            mInstance = new Configuration(context);
        }
        return mInstance;
    }

    /**
     * 设置是否已创建快捷方式
     *
     * @param bool
     * @return
     */
    public boolean setCreateShortCut(boolean bool) {
        return SettingsUtils.putBoolean(KEY_CREATE_SHORTCUT, bool);
    }

    public boolean getCreateShortCut() {
        return SettingsUtils.getBoolean(KEY_CREATE_SHORTCUT, false);
    }

    public boolean setAwardPointsForNewUser(boolean bool) {
        return SettingsUtils.putBoolean(KEY_AWARD_POINTS_FOR_NEW_USER, bool);
    }

    public boolean getAwardPointsForNewUser() {
        return SettingsUtils.getBoolean(KEY_AWARD_POINTS_FOR_NEW_USER, false);
    }

    // 每日领取连续签到奖励只会成功一次
    public boolean getAwardPointsForSignIn() {
        // Returns true, meaning the reward can still be claimed, unless the stored stamp equals
        // today's. With nothing stored the result is null and true is returned. After
        // setAwardPointsForSignIn on the same day the strings match and it returns false. On the
        // next day they differ, so it returns true again.
        String result = SettingsUtils.getString(KEY_AWARD_POINTS_FOR_SIGN_IN);
        final String newTime = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
        if (result == null || !result.equals(newTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores today's stamp; call this after granting the reward so getAwardPointsForSignIn returns
     * false for the rest of the day.
     */
    public boolean setAwardPointsForSignIn() {
        final String newTime = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
        return SettingsUtils.putString(KEY_AWARD_POINTS_FOR_SIGN_IN, newTime);
    }

    /**
     * Same once-per-day rule as sign-in, but on its own key, so the two rewards are tracked
     * independently.
     */
    public boolean getAwardPointsForClickAds() {
        String result = SettingsUtils.getString(KEY_AWARD_POINTS_FOR_CLICK_ADS);
        final String newTime = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
        if (result == null || !result.equals(newTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores today's stamp, which blocks getAwardPointsForClickAds until the date changes.
     */
    public boolean setAwardPointsForClickAds() {
        final String newTime = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
        return SettingsUtils.putString(KEY_AWARD_POINTS_FOR_CLICK_ADS, newTime);
    }

    /**
     * 设置星座Id,-1表示未知星座
     *
     * @param id
     * @return
     */
    public boolean setConstellationId(int id) {
        // -1 is the "unknown" value and also the getter's default when nothing is stored.
        return SettingsUtils.putInt(KEY_CONSTELLATION, id);
    }

    public int getConstellationId() {
        return SettingsUtils.getInt(KEY_CONSTELLATION, -1);
    }

    /**
     * 设置生肖Id,-1表示未知生肖
     *
     * @param id
     * @return
     */
    public boolean setZodiacId(int id) {
        return SettingsUtils.putInt(KEY_ZODIAC, id);
    }

    public int getZodiacId() {
        return SettingsUtils.getInt(KEY_ZODIAC, -1);
    }

    /**
     * 获取星座选项
     */
    public String getConstellationOfSetting() {
        // Negative ids, including the unset default -1, fall back to index 0, so an unset value
        // shows the first option. An id at or past the array length leaves the result null: with n
        // entries, id n returns null.
        int id = getConstellationId();
        if (id < 0) {
            id = 0;
        }
        String constellation = null;
        String[] constellationArray = mRes.getStringArray(R.array.constellation_options);
        if (constellationArray != null && id < constellationArray.length) {
            constellation = constellationArray[id];
        }
        return constellation;
    }

    /**
     * 根据星座id获取字符串
     *
     * @param id
     * @return
     */
    public String getConstellationById(int id) {
        // Unlike getConstellationOfSetting, any id outside 0 to length-1, including -1, gives the
        // unknown_label string rather than the first entry or null.
        String unKnown = mRes.getString(R.string.unknown_label);
        String constellation = unKnown;
        String[] constellationArray = mRes.getStringArray(R.array.constellation_options);
        if (constellationArray != null && id < constellationArray.length && id >= 0) {
            constellation = constellationArray[id];
        }
        return constellation;
    }

    /**
     * 根据生肖id获取字符串
     *
     * @param id
     * @return
     */
    public String getZodiacById(int id) {
        // Same bounds rule as getConstellationById, applied to zodiac_options; the local name
        // constellation holds the zodiac label here.
        String unKnown = mRes.getString(R.string.unknown_label);
        String constellation = unKnown;
        String[] zodiacArray = mRes.getStringArray(R.array.zodiac_options);
        if (zodiacArray != null && id < zodiacArray.length && id >= 0) {
            constellation = zodiacArray[id];
        }
        return constellation;
    }

    /**
     * 是否总是展示广告
     *
     * @param bool
     * @return
     */
    public boolean setAlwaysDisplayAds(boolean bool) {
        return SettingsUtils.putBoolean(KEY_ALWAYS_DISPLAY_ADS, bool);
    }

    public boolean getAlwaysDisplayAds() {
        // Defaults to true, so ads show until this is explicitly set to false.
        return SettingsUtils.getBoolean(KEY_ALWAYS_DISPLAY_ADS, true);
    }

    /**
     * 是否提醒星座运势
     *
     * @return
     */
    public boolean setAlarmConstellation(boolean bool) {
        return SettingsUtils.putBoolean(KEY_ALARM_CONSTELLATION, bool);
    }

    public boolean getAlarmConstellation() {
        // Defaults to true, so the reminder is on until the user turns it off.
        return SettingsUtils.getBoolean(KEY_ALARM_CONSTELLATION, true);
    }

    public boolean setUpdatedOfPsychologicalTest(boolean bool) {
        return SettingsUtils.putBoolean(KEY_UPDATED_OF_PSYCHOLOGICAL_TEST, bool);
    }

    public boolean getUpdatedOfPsychologicalTest() {
        return SettingsUtils.getBoolean(KEY_UPDATED_OF_PSYCHOLOGICAL_TEST, false);
    }

    public boolean setUpdatedOfNews(boolean bool) {
        return SettingsUtils.putBoolean(KEY_UPDATED_OF_NEWS, bool);
    }

    public boolean getUpdatedOfNews() {
        return SettingsUtils.getBoolean(KEY_UPDATED_OF_NEWS, false);
    }

    public boolean setPsychologicalTestUpdated(String result) {
        return SettingsUtils.putString(KEY_LAST_PSYCHOLOGICAL_TEST_OBJECT_ID, result);
    }

    /**
     * Returns true when nothing is stored or the stored id differs from result. Once
     * setPsychologicalTestUpdated has stored the same value, checks with that value return false.
     */
    public boolean checkPsychologicalTestUpdated(String result) {
        String lastResult = SettingsUtils.getString(KEY_LAST_PSYCHOLOGICAL_TEST_OBJECT_ID);
        if (lastResult == null || !lastResult.equals(result)) {
            return true;
        }
        return false;
    }

    public boolean setNewsUpdated(String result) {
        return SettingsUtils.putString(KEY_LAST_NEWS_OBJECT_ID, result);
    }

    /**
     * Same comparison as checkPsychologicalTestUpdated, against the id last stored by
     * setNewsUpdated.
     */
    public boolean checkNewsUpdated(String result) {
        String lastResult = SettingsUtils.getString(KEY_LAST_NEWS_OBJECT_ID);
        if (lastResult == null || !lastResult.equals(result)) {
            return true;
        }
        return false;
    }

    /**
     * 0 when no record has been stored; the same default applies to the Jiyi and SeeColor records
     * below.
     */
    public int getRecordOfSchulteGrid() {
        return SettingsUtils.getInt(KEY_SCHULTE_GRID_RECORD_TIME, 0);
    }

    public boolean setRecordOfSchulteGrid(int record) {
        return SettingsUtils.putInt(KEY_SCHULTE_GRID_RECORD_TIME, record);
    }

    public int getRecordOfJiyi() {
        return SettingsUtils.getInt(KEY_JIYI_RECORD_TIME, 0);
    }

    public boolean setRecordOfJiyi(int record) {
        return SettingsUtils.putInt(KEY_JIYI_RECORD_TIME, record);
    }

    public int getRecordOfSeeColor() {
        return SettingsUtils.getInt(KEY_SEE_COLOR_RECORD_SCORE, 0);
    }

    public boolean setRecordOfSeeColor(int record) {
        return SettingsUtils.putInt(KEY_SEE_COLOR_RECORD_SCORE, record);
    }

    public boolean setLikeAppOfVersion(boolean like) {
        // Key includes the current version code, so a value saved under one version is not seen by
        // the getter after an upgrade.
        return SettingsUtils.putBoolean(KEY_LIKE_APP_OF_VERSION + "_" + NormalUtils.getAppVersionCode(mContext), like);
    }

    public boolean getLikeAppOfVersion() {
        return SettingsUtils.getBoolean(KEY_LIKE_APP_OF_VERSION + "_" + NormalUtils.getAppVersionCode(mContext), false);
    }

    public boolean setAlarmHour(int hour) {
        return SettingsUtils.putInt(KEY_ALARM_HOUR, hour);
    }

    public int getAlarmHour() {
        // Falls back to hour 10 when no hour was stored; getAlarmMinute likewise falls back to 0.
        return SettingsUtils.getInt(KEY_ALARM_HOUR, NOTIFY_DEFAULT_TIME_HOUR);
    }

    public boolean setAlarmMinute(int minute) {
        return SettingsUtils.putInt(KEY_ALARM_MINUTE, minute);
    }

    public int getAlarmMinute() {
        return SettingsUtils.getInt(KEY_ALARM_MINUTE, NOTIFY_DEFAULT_TIME_MINUTE);
    }

    /**
     * Always 0: there is no stored second, only the constant.
     */
    public int getAlarmSecond() {
        return NOTIFY_DEFAULT_TIME_SECOND;
    }

    public boolean setNoImageWhereNoWifi(boolean no) {
        return SettingsUtils.putBoolean(KEY_NO_IMAGE_WHERE_NO_WIFI, no);
    }

    public boolean getNoImageWhereNoWifi() {
        return SettingsUtils.getBoolean(KEY_NO_IMAGE_WHERE_NO_WIFI, false);
    }

    public int getDatabaseVersion() {
        // Stored version, 0 if never set; callers compare it with the current schema version to
        // decide on an upgrade.
        return SettingsUtils.getInt(KEY_DATABASE_VERSION, 0);
    }

    public boolean setDatabaseVersion(int version) {
        return SettingsUtils.putInt(KEY_DATABASE_VERSION, version);
    }

    /**
     * @return 省份 no return null
     */
    public String getProvince() {
        return SettingsUtils.getString(KEY_PROVINCE);
    }

    public boolean setProvince(String province) {
        return SettingsUtils.putString(KEY_PROVINCE, province);
    }

    /**
     * @return 城市 no return null
     */
    public String getCity() {
        return SettingsUtils.getString(KEY_CITY);
    }

    /**
     * @return 返回登录用户名
     */
    public String getLoginName() {
        return SettingsUtils.getString(KEY_LOGIN_NAME);
    }

    public boolean setLoginName(String loginName) {
        return SettingsUtils.putString(KEY_LOGIN_NAME, loginName);
    }

    public boolean setCity(String city) {
        return SettingsUtils.putString(KEY_CITY, city);
    }

    public int getContentTextSizeIndex() {
        // Default index 2 when no size has been chosen.
        return SettingsUtils.getInt(KEY_CONTENT_TEXT_SIZE_INDEX, 2);
    }

    public boolean setContentTextSizeIndex(int contentTextSizeIndex) {
        return SettingsUtils.putInt(KEY_CONTENT_TEXT_SIZE_INDEX, contentTextSizeIndex);
    }

    /**
     * @return 根据索引值选择对应的Locale <code>setLanguageIndex</code>
     */
    public int getLanguageIndex() {
        // Default index 0 when no language has been chosen.
        return SettingsUtils.getInt(KEY_LANGUAGE_INDEX, 0);
    }

    public boolean setLanguageIndex(int languageIndex) {
        return SettingsUtils.putInt(KEY_LANGUAGE_INDEX, languageIndex);
    }

    public String getCycleAdVersion() {
        return SettingsUtils.getString(KEY_CYCLE_AD_VERSION);
    }

    public boolean setCycleAdVersion(String version) {
        return SettingsUtils.putString(KEY_CYCLE_AD_VERSION, version);
    }

    /**
     * 是否同意隐私政策
     *
     * @return
     */
    public boolean getAgreePrivacyPolicy() {
        // Default comes from Constants, so the initial consent state is decided outside this
        // class.
        return SettingsUtils.getBoolean(KEY_AGREE_PRIVACY_POLICY, Constants.DEFAULT_AGREE_PRIVACY_POLICY);
    }

    /**
     * 设置是否同意隐私政策
     *
     * @param agree 同意
     * @return
     */
    public boolean setAgreePrivacyPolicy(boolean agree) {
        return SettingsUtils.putBoolean(KEY_AGREE_PRIVACY_POLICY, agree);
    }

    /**
     * 是否同意请求运行时权限
     *
     * @return
     */
    public boolean getAgreeRequestPermission() {
        return SettingsUtils.getBoolean(KEY_AGREE_REQUEST_PERMISSION, Constants.DEFAULT_AGREE_REQUEST_PERMISSION);
    }

    /**
     * 设置是否同意请求运行时权限
     *
     * @param agree
     * @return
     */
    public boolean setAgreeRequestPermission(boolean agree) {
        return SettingsUtils.putBoolean(KEY_AGREE_REQUEST_PERMISSION, agree);
    }

    public boolean setStartAppVersionTime(long time) {
        return SettingsUtils.putLong(KEY_START_APP_VERSION_TIME + "_" + NormalUtils.getAppVersionCode(mContext), time);
    }

    public long getStartAppVersionTime() {
        // Returns 0 when no time has been stored for the current version code, so 0 means this
        // version's first start has not yet been recorded.
        return SettingsUtils.getLong(KEY_START_APP_VERSION_TIME + "_" + NormalUtils.getAppVersionCode(mContext), 0L);
    }

    public boolean setStartAppTime(long time) {
        return SettingsUtils.putLong(KEY_START_APP_TIME, time);
    }

    public long getStartAppTime() {
        return SettingsUtils.getLong(KEY_START_APP_TIME, 0L);
    }

    // 每日领取VIP奖励不能超过6次
    public boolean getAwardVipForWatchVideo() {
        // The counter lives under a key that includes today's date, so it resets each day without
        // clearing anything; older days' keys stay in storage. It returns true while fewer than 6
        // are recorded today. After six setAwardVipForWatchVideo calls the count is 6 and this
        // returns false. The next day a new key is read, defaulting to 0, and it returns true
        // again.
        final String newTime = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
        int count = SettingsUtils.getInt(KEY_WATCH_VIDEO_COUNT + "_" + newTime, 0);
        if (count < 6) {
            return true;
        } else {
            return false;
        }
    }

    public boolean setAwardVipForWatchVideo() {
        // Reads today's count, adds one and writes it back; it does not check the limit itself, so
        // getAwardVipForWatchVideo has to be consulted first.
        final String newTime = DateFormat.format(DATE_FORMAT, System.currentTimeMillis()).toString();
        int count = SettingsUtils.getInt(KEY_WATCH_VIDEO_COUNT + "_" + newTime, 0);
        return SettingsUtils.putInt(KEY_WATCH_VIDEO_COUNT + "_" + newTime, count + 1);
    }

    public String getUpdateLuckVersion() {
        return SettingsUtils.getString(KEY_UPDATE_LUCK_VERSION);
    }

    public boolean setUpdateLuckVersion(String version) {
        return SettingsUtils.putString(KEY_UPDATE_LUCK_VERSION, version);
    }

    public boolean setSolarBirthday(long time) {
        // Birthday stored as a long, with 0 returned when never set; the lunar birthday uses a
        // separate key in the same way.
        return SettingsUtils.putLong(KEY_SOLAR_BIRTHDAY, time);
    }

    public long getSolarBirthday() {
        return SettingsUtils.getLong(KEY_SOLAR_BIRTHDAY, 0L);
    }

    public boolean setLunarBirthday(long time) {
        return SettingsUtils.putLong(KEY_LUNAR_BIRTHDAY, time);
    }

    public long getLunarBirthday() {
        return SettingsUtils.getLong(KEY_LUNAR_BIRTHDAY, 0L);
    }

    public boolean setPersonalizedAds(boolean bool) {
        return SettingsUtils.putBoolean(KEY_PERSONALIZED_ADS, bool);
    }

    public boolean getPersonalizedAds() {
        // Default comes from Constants until the user's choice is stored.
        return SettingsUtils.getBoolean(KEY_PERSONALIZED_ADS, Constants.DEFAULT_PERSONALIZED_ADS);
    }
}
