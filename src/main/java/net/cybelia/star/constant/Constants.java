/*
 * Holds the app's shared fixed values: request and item codes, intent actions and extra keys,
 * asset file path formats, online config keys beside local defaults, event names, time units in
 * milliseconds and web addresses. No method here runs logic. The final primitives and Strings are
 * compile-time constants that Java copies into each class using them, so changing one means
 * recompiling its users. The few non-final static booleans are the exception: they act as
 * process-wide switches that any code can reassign at runtime.
 */
package net.cybelia.star.constant;

public class Constants {
    /**
     * Request codes are kept distinct (2000 to 5000 here) so results arriving through the same
     * callback can be told apart by value alone; a new code must not reuse one of them.
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 3000;
    public static final int REQUEST_CODE_NOTIFICATION = 2000;
    public static final int REQUEST_PAY = 5000;
    public static final int REQUEST_PICKER_CONTACT = 4000;

    /**
     * The four IDs here take the distinct values 0 to 3, so a new ID in this group needs a value
     * not already taken.
     */
    public static final int ID_FAVORITES = 1;
    public static final int ID_REPORT_ERROR = 3;
    public static final int ID_SHARE = 0;
    public static final int ID_TEXT_SIZE = 2;
    public static final int NOTIFICATION_ID = 1000;
    public static final int PAGE_SIZE = 20;
    public static final float DIALOG_WIDTH_RATION = 0.9f;

    /**
     * Action strings start with the package name held in PACKAGE_ID, which keeps them apart from
     * actions defined by other apps.
     */
    public static final String ACTION_NOTIFICATION = "net.cybelia.star.action.NOTIFICATION";

    public static final String ACTION_PICK_CONSTELLATION = "net.cybelia.star.action.ACTION_PICK_CONSTELLATION";
    public static final String ACTION_PICK_ZODIAC = "net.cybelia.star.action.ACTION_PICK_ZODIAC";

    public static final String ACTION_SWITCH_CONSTELLATION = "net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION";
    public static final String ACTION_SWITCH_ZODIAC = "net.cybelia.star.action.ACTION_SWITCH_ZODIAC";
    public static final String ADS_APPS_UNIQUE_NAME = "ads_apps";
    public static final String APK_ROOT = "apk";
    public static final String APP_ICP_URL = "http://beian.miit.gov.cn";
    public static final String ASSET_ROOT_DIR = "file:///android_asset/";
    /**
     * Built with a long literal, so the product 60 * 60 * 1000 is computed in long and gives
     * 3,600,000 ms, the same amount as HOUR but typed long.
     */
    public static final long AWARD_VIP_FOR_WATCH_VIDEO = 60 * 60 * 1000L;


    public static final String BIRTHDAY_FLOWER_JSON_FILE_PATH_FORMAT = ASSET_ROOT_DIR + "birthday_flower/birthday_flower_%s_%s.json";
    public static final String BIRTHDAY_PASSWORD_JSON_FILE_PATH_FORMAT = ASSET_ROOT_DIR + "birthday_password/birthday_password_%s_%s.json";
    public static final String BLOOD_MATCH_JSON_FILE_PATH_FORMAT = ASSET_ROOT_DIR + "blood_match/blood_match_%s_%s.json";
    public static final int BRIGHTNESS_NIGHT_MODE = 20;
    public static final int CLICK_ADS_POINTS = 1;
    public static final String CONSTELLATION_BLOOD_JSON_FILE_PATH_FORMAT = ASSET_ROOT_DIR + "constellation_blood/constellation_blood_%s_%s.json";
    public static final String CONSTELLATION_MATCH_JSON_FILE_PATH_FORMAT = ASSET_ROOT_DIR + "constellation_match/constellation_match_%s_%s.json";

    public static final String CONSTELLATION_ZODIAC_JSON_FILE_PATH_FORMAT = ASSET_ROOT_DIR + "constellation_zodiac/constellation_zodiac_%s_%s.json";
    /**
     * Time units are int milliseconds, and DAY is 86,400,000; multiplying by a larger count in int
     * overflows past 2,147,483,647, so thirty days must be written 30L * DAY to get 2,592,000,000.
     */
    public static final int DAY = 1000 * 60 * 60 * 24;
    /**
     * Unlike the final fields, these booleans are not final, so they are not inlined and any code
     * can reassign them; every later reader in the process then sees the changed value.
     */
    public static boolean DEFAULT_AGREE_PRIVACY_POLICY = false;
    public static boolean DEFAULT_AGREE_REQUEST_PERMISSION = false;
    public static final int DEFAULT_APP_VERSION_CODE = -1;
    /**
     * Each block default is a comma-separated list of names, and all five defaults below hold an
     * identical list, yet they are separate fields, so editing one leaves the others unchanged.
     */
    public static final String DEFAULT_BLOCK_ADS = "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other";
    public static final String DEFAULT_BLOCK_BANNER_ADS = "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other";
    public static final String DEFAULT_BLOCK_INTERSTITIAL_ADS = "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other";
    public static final String DEFAULT_BLOCK_NATIVE_ADS = "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other";
    public static final String DEFAULT_BLOCK_VIP = "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other";
    public static final boolean DEFAULT_CONTENT_CENSOR = true;
    /**
     * A relative path with no ASSET_ROOT_DIR prefix, unlike the JSON path formats.
     */
    public static final String DEFAULT_CYCLE_ADS = "cycle_ads/default_cycle_ads.xml";
    public static final boolean DEFAULT_DISPLAY_COMMENTS = true;
    public static final boolean DEFAULT_DISPLAY_HISTORY_EVENT_DETAIL = true;
    public static final boolean DEFAULT_DISPLAY_PERSONALIZED_ADS = true;
    public static final boolean DEFAULT_DISPLAY_USER_MODULE = true;
    public static final boolean DEFAULT_FORCE_REQUEST_PERMISSION = false;

    public static final String DEFAULT_PAY_PLUGIN_NAME = "bp.db";
    public static final int DEFAULT_PAY_PLUGIN_VERSION = 8;
    /**
     * DEFAULT_PERSONALIZED_ADS and DISPLAY_PERSONALIZED_ADS are mutable, while
     * DEFAULT_DISPLAY_PERSONALIZED_ADS above is final; the three are independent fields, and a
     * runtime change to one does not touch the others.
     */
    public static boolean DEFAULT_PERSONALIZED_ADS = true;
    public static boolean DISPLAY_USE_INSTRUCTIONS = true;
    public static boolean DISPLAY_APP_INSTRUCTIONS = true;
    public static boolean DISPLAY_HOROSCOPE_STYLE = true;
    public static boolean DISPLAY_PERSONALIZED_ADS = true;
    public static boolean DISPLAY_RECOMMEND_APPS = false;
    /**
     * Final, unlike the DISPLAY_ switches around it, so it is inlined and cannot be switched at
     * runtime.
     */
    public static final boolean DISPLAY_VIP = true;
    /**
     * All three reward values are doubles, and the default of 2.0 lies inside the range from 0.01
     * to 200.
     */
    public static final double DEFAULT_REWARD_MONEY = 2.0;
    public static final double MAX_REWARD_MONEY = 200;
    public static final double MIN_REWARD_MONEY = 0.01;
    public static final String DOWNLOAD_URL = "http://www.app-vendor.example/net.cybelia.star.html";
    public static final String ENCODING_GBK = "GBK";
    public static final String ENCODING_UTF8 = "UTF-8";
    public static final String EVENT_ALARM_TIME = "alarm_time";
    public static final String EVENT_CYCLE_AD_CLICK = "cycle_ad_click";
    public static final String EVENT_DISCOVER_CLICK = "discover_click";
    public static final String EVENT_JOKE_READ = "joke_read";
    public static final String EVENT_LOCATION = "location";
    public static final String EVENT_NATIVE_AD_CLICK = "native_ad_click";
    public static final String EVENT_NATIVE_AD_DISPLAY = "native_ad_display";
    public static final String EVENT_NEWS_READ = "news_read";
    public static final String EVENT_NOTIFICATION_MESSAGE = "notification_message";
    public static final String EVENT_PSYCHOLOGICAL_TEST_READ = "psychological_test_read";
    public static final String EVENT_REFRESH_LANGUAGE = "event_refresh_language";
    public static final String EVENT_REWARD = "reward";
    public static final String EVENT_UPDATE_NEW = "event_update_new";
    public static final String EVENT_UPDATE_USER_DATA = "event_update_user_data";

    /**
     * Both products are computed in int and only then widened to long. Two days gives 172,800,000,
     * which fits, but a count of 25 days or more would overflow before widening unless a long
     * literal is used, as in AWARD_VIP_FOR_WATCH_VIDEO.
     */
    public static final long DISPLAY_DELAY_ADS_INTERVALS = 2 * 24 * 60 * 60 * 1000;
    public static final long DISPLAY_FORCE_RATING_INTERVALS = 2 * 24 * 60 * 60 * 1000;

    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_CATEGORY_ID = "extra_category_id";
    public static final String EXTRA_COMMENT = "extra_comment";
    public static final String EXTRA_CONSTELLATION_ID = "extra_constellation_id";
    public static final String EXTRA_CONTENT_SIZE = "extra_content_size";

    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_DESCRIPTION = "extra_description";
    public static final String EXTRA_DISPLAY_ADS = "extra_display_ads";
    public static final String EXTRA_DISPLAY_HORIZONTAL = "extra_display_horizontal";
    /**
     * The stored key is extra_display_all_rating, not a spelling of the field name, so readers
     * must use this constant rather than rebuild the key.
     */
    public static final String EXTRA_DISPLAY_RATING = "extra_display_all_rating";
    public static final String EXTRA_DISPLAY_TITLE = "extra_display_title";
    public static final String EXTRA_DISPLAY_VERTICAL = "extra_display_vertical";
    public static final String EXTRA_DISPLAY_WEB_TITLE = "extra_display_web_title";
    public static final String EXTRA_EDITABLE = "extra_editable";
    public static final String EXTRA_EMAIL = "extra_email";
    public static final String EXTRA_ICON = "extra_icon";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_IMAGE = "extra_image";
    public static final String EXTRA_IMAGE_ID = "extra_image_id";
    public static final String EXTRA_JUMP = "extra_jump";
    public static final String EXTRA_KEYWORD = "extra_keyword";
    public static final String EXTRA_MAN = "extra_man";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_MOBILE = "extra_mobile";
    public static final String EXTRA_MONEY = "extra_money";
    public static final String EXTRA_NEW = "extra_new";
    public static final String EXTRA_NEWS = "extra_news";
    public static final String EXTRA_ORDER = "extra_order";
    /**
     * Unlike its neighbours, the value has no extra_ prefix; code that builds keys from the
     * pattern would miss it.
     */
    public static final String EXTRA_RESULT = "result";

    public static final String EXTRA_TEST = "extra_test";
    public static final String EXTRA_TEXT = "extra_text";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_TO_BROWSER = "extra_to_browser";
    public static final String EXTRA_TO_MAIN = "extra_to_main";
    public static final String EXTRA_TRANSLATE = "extra_translate";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_USER = "extra_user";
    public static final String EXTRA_WITH_IMAGE = "extra_with_image";
    public static final String EXTRA_WOMAN = "extra_woman";
    public static final String EXTRA_ZODIAC_ID = "extra_zodiac_id";
    public static final String FEEDBACK_URL = "https://www.wjx.cn/jq/40570355.aspx";
    /**
     * Concatenating constants keeps this a compile-time constant, so its position relative to
     * ASSET_ROOT_DIR in the file does not affect its value.
     */
    public static final String HELP_URL = ASSET_ROOT_DIR + "help/help.html";
    public static final String HOROSCOPE_ICON = "http://cdn.vendor-home.example/horoscope_icon_20190826.png";


    public static final String HOROSCOPE_ROOT = "horoscope";
    public static final int HOUR = 1000 * 60 * 60;
    public static final String IMAGES_ROOT = "images";
    public static final String INTRODUCTION_URL = "http://www.app-vendor.example/net.cybelia.star.html";
    public static final String IP_LOCATION_BAIDU = "ip_location_baidu";
    public static final String IP_LOCATION_FREE1 = "ip_location_free1";
    public static final String IP_LOCATION_FREE2 = "ip_location_free2";
    public static final String IP_LOCATION_TENCENT = "ip_location_tencent";

    public static final String CYBELIA_ROOT = "cybelia";
    /**
     * Qualifying the field with the class name gives the same compile-time constant as the
     * unqualified form used elsewhere.
     */
    public static final String LOCAL_DEFAULT_IMAGE = Constants.ASSET_ROOT_DIR + "ic_default.png";
    public static final String LOCATION_SERVICE_AUTOMATIC = "automatic";
    public static final String LOCATION_SERVICE_MANUAL = "manual";

    public static final int MAX_COUNT_WATCH_VIDEO = 6;
    public static final String MIME_TYPE_HTML = "text/html";
    public static final String MIME_TYPE_TEXT = "text/plain";
    public static final int MINUTE = 1000 * 60;
    public static final String MY_URL = "http://www.vendor-home.example";

    public static final String NEWS_URI_FORMAT = "horoscope://detail/news?objectId=%s";
    public static final int NEW_USER_POINTS = 5;
    public static final int NICK_NAME_LIMIT_LENGTH = 32;
    public static boolean OPEN_AUTOMATIC_LOCATION_SERVICE = true;
    public static boolean OPEN_MANUAL_LOCATION_SERVICE = true;
    public static boolean OPEN_NOTIFY_SERVICE = false;
    /**
     * Online config keys partly mirror the DEFAULT_ fields by suffix, but stored strings need not
     * match field names; ONLINE_CONFIG_BLOCK_ADS stores block_ads34.
     */
    public static final String ONLINE_CONFIG_ADS_APPS_API = "ads_apps_api";
    public static final String ONLINE_CONFIG_APP_VERSION_CODE = "app_version_code";
    public static final String ONLINE_CONFIG_BLOCK_ADS = "block_ads34";
    public static final String ONLINE_CONFIG_BLOCK_BANNER_ADS = "block_banner_ads";
    public static final String ONLINE_CONFIG_BLOCK_INTERSTITIAL_ADS = "block_interstitial_ads";
    public static final String ONLINE_CONFIG_BLOCK_NATIVE_ADS = "block_native_ads";
    public static final String ONLINE_CONFIG_BLOCK_VIP = "block_vip";
    public static final String ONLINE_CONFIG_CONTENT_CENSOR = "content_censor";
    public static final String ONLINE_CONFIG_CYCLE_AD_VERSION = "cycle_ad_version";
    public static final String ONLINE_CONFIG_DISCOVER_LIST = "discover_list";
    public static final String ONLINE_CONFIG_DISPLAY_COMMENTS = "display_comments";
    public static final String ONLINE_CONFIG_DISPLAY_HISTORY_EVENT_DETAIL = "display_history_event_detail";
    public static final String ONLINE_CONFIG_DISPLAY_PERSONALIZED_ADS = "display_personalized_ads";
    public static final String ONLINE_CONFIG_DISPLAY_USER_MODULE = "display_user_module";
    public static final String ONLINE_CONFIG_DOWNLOAD_URL = "download_url";
    public static final String ONLINE_CONFIG_FORCE_REQUEST_PERMISSION = "force_request_permission";

    public static final String ONLINE_CONFIG_HOT_DISCOVER_LIST = "hot_discover_list";
    public static final String ONLINE_CONFIG_LOCATION_SERVICE = "location_service";
    public static final String ONLINE_CONFIG_PAY_PLUGIN_VERSION = "pay_plugin_version";
    public static final String ONLINE_CONFIG_PAY_STATE = "pay_state";
    public static final String ONLINE_CONFIG_UPDATE_LUCK_VERSION = "update_luck_version";
    public static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";
    public static final String PACKAGE_BMOB_PAY = "cn.bmob.knowledge";

    public static final String PACKAGE_ID = "net.cybelia.star";

    public static final String PACKAGE_WEIXIN = "com.tencent.mm";
    public static final int PAY_STATE_ALIPAY = 2;
    public static final int PAY_STATE_CODE = 4;
    public static final int PAY_STATE_WEIXIN = 1;
    /**
     * Signature permission a sender must hold to reach the app's not-exported receivers before
     * Android 13, where registration takes no export flag.
     */
    public static final String PERMISSION_OWN_BROADCAST = "net.cybelia.star.permission.PERMISSION_OWN_BROADCAST";
    public static final String PERSON_INFO_LIST_URL = "http://www.app-vendor.example/person_info_list.html?pck=net.cybelia.star";

    public static final String PREVIEW_IMAGE_JS_PATH = "file:///android_asset/js/preview_image.js";
    public static final String PRIVACY_POLICY_URL = "http://www.app-vendor.example/privacy_policy.html?pck=net.cybelia.star";
    public static final String QQ = "10000000";
    public static final String QQ_GROUP = "20000000";
    public static final String QUERY_PARAM_OBJECT_ID = "objectId";
    public static final String RES_TYPE_DRAWABLE = "drawable";
    public static final String RES_TYPE_ID = "id";
    public static final String RES_TYPE_STRING = "string";
    /**
     * Mutable and starting false. As with the other non-final booleans, a change at runtime is
     * seen by every reader in the process.
     */
    public static boolean RECORD_UMENG_EVENT = false;
    public static final String SDK_LOCATION_NATIVE = "sdk_location_native";
    public static final String SDK_LOCATION_TENCENT = "sdk_location_tencent";
    public static final int SECOND = 1000;
    public static final String SERVICES_AGREEMENT_URL = "http://www.app-vendor.example/services_agreement.html?pck=net.cybelia.star";

    public static final int SIGN_IN_POINTS = 1;
    /**
     * Favor states use 1 and 2, so 0 is not one of the status values defined here.
     */
    public static final int STATUS_CANCEL_FAVOR = 2;
    public static final int STATUS_FAVOR = 1;
    public static final String TEST_URI_FORMAT = "horoscope://detail/test?objectId=%s";
    public static final String THIRD_SDK_LIST_URL = "http://www.app-vendor.example/third_sdk_list.html?pck=net.cybelia.star";

    public static final String UMENG_CHANNEL = "UMENG_CHANNEL";
    public static final String UNKNOWN = "unknown";
    public static final String WEIXIN = "example_wechat";
    /**
     * WEEK is 604,800,000 ms and still fits in int; twice that (1,209,600,000) also fits, but four
     * times it (2,419,200,000) overflows int.
     */
    public static final int WEEK = 1000 * 60 * 60 * 24 * 7;

    public static final String ZODIAC_BLOOD_JSON_FILE_PATH_FORMAT = ASSET_ROOT_DIR + "zodiac_blood/zodiac_blood_%s_%s.json";

    public static final String ZODIAC_MATCH_JSON_FILE_PATH_FORMAT = ASSET_ROOT_DIR + "zodiac_match/zodiac_match_%s_%s.json";


    /**
     * Public no-argument constructor with an empty body; every member is static, so an instance
     * carries no state of its own.
     */
    public Constants() {
    }
}
