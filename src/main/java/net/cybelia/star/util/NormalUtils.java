/*
 * Static helpers grouped by section markers. Online parameters come from OnlineConfigAgent and are
 * parsed here into a string, boolean or int, with a fallback. Web requests go through HttpUtils
 * but never throw, so callers such as JuheUtils only have to check for null or false. The HTML
 * helpers rewrite img tags with two precompiled patterns. The censor helpers finish at once when
 * checking is off. The only shared state is the Random used by randomArray.
 */
package net.cybelia.star.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cybelia.star.R;
import net.cybelia.star.activity.BrowserActivity;
import net.cybelia.star.censor.BaiduContentCensor;
import net.cybelia.star.censor.ImageType;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;

/**
 * Assorted helpers: emptiness checks, online parameters, app/package facts, files, web pages and
 * simple text processing.
 */
public class NormalUtils {

    private static final String TAG = "NormalUtils";

    /**
     * Group 1 is everything from "<img" up to and including "src=" with any spaces, and it is kept
     * unchanged. Group 2 is the old value: double-quoted, single-quoted, or bare up to a space or
     * ">". The match is case-insensitive, so <IMG SRC=...> is found too.
     */
    private static final Pattern IMG_SRC = Pattern.compile(
            "(<img\\b[^>]*?\\bsrc\\s*=\\s*)(\"[^\"]*\"|'[^']*'|[^\\s>]+)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches only the "<img" text of a tag, and only when no onerror= follows before the tag's
     * closing ">". The negative lookahead consumes nothing, so the rest of the tag is left
     * untouched.
     */
    private static final Pattern IMG_WITHOUT_ONERROR = Pattern.compile(
            "<img\\b(?![^>]*\\bonerror\\s*=)", Pattern.CASE_INSENSITIVE);

    /**
     * Authority under which content.DownloadProvider is registered (package name + this).
     */
    public static final String DOWNLOAD_PROVIDER_AUTHORITY_SUFFIX = ".downloadprovider";

    private static final Random RANDOM = new Random();

    // ---------------------------------------------------------------- emptiness

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A single entity (News, Luck, PsychologicalTest...) is empty when it is null.
     */
    public static boolean isEmpty(Object object) {
        // Any non-null object counts as present, even one whose fields are all empty.
        return object == null;
    }

    // ---------------------------------------------------------------- online parameters

    /**
     * @return the online parameter key, or def when it is not set
     */
    public static String getConfigParams(String key, String def) {
        // Only a missing (null) value falls back to def. A value set online to an empty string is
        // returned as it is.
        String value = OnlineConfigAgent.getInstance().getConfigValue(key);
        return value != null ? value : def;
    }

    /**
     * The context is not used; the result is the same as the two-argument form.
     */
    public static String getConfigParams(Context context, String key, String def) {
        return getConfigParams(key, def);
    }

    /**
     * "true"/"false" (any case) or "1"/"0"; anything else gives def.
     */
    public static boolean getConfigParams(String key, boolean def) {
        String value = OnlineConfigAgent.getInstance().getConfigValue(key);
        if (value != null) {
            // The value is trimmed first, so " TRUE " gives true and " 0" gives false, while "yes"
            // or "" give def.
            value = value.trim();
            if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
                return true;
            }
            if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
                return false;
            }
        }
        return def;
    }

    /**
     * A decimal integer; anything else gives def.
     */
    public static int getConfigParams(String key, int def) {
        String value = OnlineConfigAgent.getInstance().getConfigValue(key);
        if (value != null) {
            try {
                // " 42 " gives 42. "4.2", "" or a number beyond the int range throw
                // NumberFormatException, which is logged before def is returned.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                LogUtils.i(TAG, "not an int: " + key + "=" + value);
            }
        }
        return def;
    }

    // ---------------------------------------------------------------- app and packages

    /**
     * @return the version code, or Constants.DEFAULT_APP_VERSION_CODE (-1) when unknown
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any failure, including a null context, gives the default through the catch below.
            return info.versionCode;
        } catch (Exception e) {
            return Constants.DEFAULT_APP_VERSION_CODE;
        }
    }

    /**
     * @return the version name, or null when unknown
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the UMENG_CHANNEL meta-data of the application, or null when there is none
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // Android stores a meta-data value that looks like a number as an Integer. The
                // value is therefore read as an Object and converted to text.
                Object value = metaData.get(Constants.UMENG_CHANNEL);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param enabled when true the package must also be enabled
     * @return true if packageName is installed
     */
    public static boolean checkPackageInstalled(Context context, String packageName, boolean enabled) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // With enabled false, any installed package counts; with enabled true, a disabled
            // package does not.
            return !enabled || info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Copies the APK asset assetName to the cache directory ("apk" folder) and hands it to the
     * package installer through content.DownloadProvider.
     */
    public static void installApkFromAsset(Context context, String assetName) {
        try {
            File dir = new File(context.getCacheDir(), Constants.APK_ROOT);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String name = assetName;
            // Only the last extension is replaced: "game.bin" gives "game.apk". dot > 0 keeps a
            // name that only starts with a dot whole.
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            File apk = new File(dir, name + ".apk");
            InputStream in = context.getAssets().open(assetName);
            // A failed copy is turned into an exception so that it ends at the same toast as every
            // other failure.
            if (!SaveUtils.writeInputStreamToFile(context, in, apk, false)) {
                throw new IOException("cannot copy " + assetName);
            }
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + DOWNLOAD_PROVIDER_AUTHORITY_SUFFIX, apk);
            } else {
                uri = Uri.fromFile(apk);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed when context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.open_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the app store page of packageName; shows open_failure when no store is installed.
     */
    public static void installAppOnMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.open_failure, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------- web pages

    /**
     * Opens url in BrowserActivity, with sharing.
     */
    public static void openWeb(Context context, String title, String desc, int data, String image, String url) {
        openWeb(context, title, desc, data, image, url, false);
    }

    /**
     * @param plain true for plain pages (service agreement, privacy policy): no share button
     */
    public static void openWeb(Context context, String title, String desc, int data, String image, String url,
                               boolean plain) {
        // plain is inverted before being passed on, so plain pages get no sharing. The other flags
        // are the same for every page.
        BrowserActivity.openUrl(context, title, desc, data, image, url, true, !plain, false);
    }

    /**
     * Opens the feedback questionnaire (Constants.FEEDBACK_URL).
     */
    public static void openFeedback(Context context) {
        String title = context.getString(R.string.feedback);
        // The feedback title serves as both page title and description, and no image is passed.
        openWeb(context, title, title, 0, null, Constants.FEEDBACK_URL, true);
    }

    /**
     * Before Android 5.0 an https:// URL had to be fetched over http://; from the app's minimum
     * SDK (21) on, the URL is returned unchanged.
     */
    public static String processSSL(String url) {
        return url;
    }

    /**
     * Fetches url as text. Never throws.
     *
     * @return the body, or null on any failure
     */
    public static String getJson(String url) {
        // Every exception is caught here. That includes IOException from the network and the
        // runtime exceptions OkHttp raises for a malformed or null url. Callers therefore only
        // ever see null.
        try {
            return HttpUtils.getJson(url);
        } catch (Exception e) {
            LogUtils.i(TAG, "getJson failed: " + url + " " + e);
            return null;
        }
    }

    /**
     * Writes the body of url to out and flushes it. Never throws.
     *
     * @return true when the whole body was written
     */
    public static boolean downloadUrlToStream(String url, OutputStream out) {
        // Checked up front so a missing url or stream returns false without opening a connection.
        if (TextUtils.isEmpty(url) || out == null) {
            return false;
        }
        try {
            return HttpUtils.download(url, out);
        } catch (Exception e) {
            LogUtils.i(TAG, "download failed: " + url + " " + e);
            return false;
        }
    }

    /**
     * False when the "no images without Wi-Fi" setting is on and the device is not on Wi-Fi.
     */
    public static boolean displayImage(Context context) {
        // Setting off gives true. Setting on with Wi-Fi gives true. Setting on with mobile data or
        // no network gives false.
        return !Configuration.getInstance(context).getNoImageWhereNoWifi() || NetworkUtils.isWifi(context);
    }

    /**
     * Sets the src of every img tag in html to imageUrl. Null or empty html is returned as it is.
     */
    public static String replaceAllImage(String html, String imageUrl) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        // The new value is always double-quoted, and a null imageUrl gives src="".
        String src = "\"" + (imageUrl != null ? imageUrl : "") + "\"";
        Matcher m = IMG_SRC.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps "$" and "\" in the URL literal instead of reading them as
            // group references. Example: <img class="a" src='x.png'> becomes <img class="a"
            // src="u">.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + src));
        }
        // appendTail copies the text after the last match, so html with no img tag comes back
        // unchanged.
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Gives every img tag without an onerror handler one that shows errorImageUrl instead of a
     * broken image.
     */
    public static String addErrorImage(String html, String errorImageUrl) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        // The handler clears onerror before swapping the source, so a failing error image does not
        // trigger it again in a loop. Example: <img src=a.png> becomes <img
        // onerror="this.onerror=null;this.src='u'" src=a.png>.
        String handler = "<img onerror=\"this.onerror=null;this.src='" + errorImageUrl + "'\"";
        return IMG_WITHOUT_ONERROR.matcher(html).replaceAll(Matcher.quoteReplacement(handler));
    }

    // ---------------------------------------------------------------- content censor

    /**
     * Checks text with the Baidu content censor when enable is true; otherwise passes at once.
     * callback gets true when the text is acceptable, on the main thread.
     */
    public static void textCensorConclusion(boolean enable, String text,
                                            BaiduContentCensor.ResultCallback<Boolean> callback) {
        if (!enable) {
            if (callback != null) {
                // When checking is off, the callback runs at once on the calling thread, before
                // this method returns. When checking is on, the result arrives later through
                // BaiduContentCensor.
                callback.callback(true);
            }
            return;
        }
        BaiduContentCensor.textCensor(text, callback);
    }

    /**
     * Same as textCensorConclusion, for an image file path or URL.
     */
    public static void imageCensorConclusion(boolean enable, String imagePath, ImageType type,
                                             BaiduContentCensor.ResultCallback<Boolean> callback) {
        if (!enable) {
            if (callback != null) {
                callback.callback(true);
            }
            return;
        }
        BaiduContentCensor.imageCensor(imagePath, type, callback);
    }

    // ---------------------------------------------------------------- storage

    public static boolean existSDCard() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return free megabytes on external storage, 0 when it cannot be read
     */
    public static long getSDCardFreeSize() {
        try {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Integer division rounds down, so 1.9 MB free gives 1.
            return sf.getAvailableBytes() / 1024 / 1024;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Public folder for saved images, &lt;external storage&gt;/cybelia/images, created if missing.
     */
    @SuppressWarnings("deprecation")
    public static File getImageRoot() {
        File root = new File(new File(Environment.getExternalStorageDirectory(), Constants.CYBELIA_ROOT),
                Constants.IMAGES_ROOT);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    /**
     * App-specific image folder (no storage permission needed), created if missing.
     */
    public static File getExternalImageRoot(Context context) {
        File root = context.getExternalFilesDir(Constants.IMAGES_ROOT);
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used instead.
        if (root == null) {
            root = new File(context.getFilesDir(), Constants.IMAGES_ROOT);
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    /**
     * @return the total size in bytes of the files below dir; 0 for null or a missing folder
     */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // A plain file is measured directly, which also ends the recursion below.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable folder, which then adds nothing to the total.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getFolderSize(file);
            }
        }
        return size;
    }

    // ---------------------------------------------------------------- text and numbers

    /**
     * Reduces a contact's phone number to digits and drops a +86 / 0086 / 86 country prefix
     * before an 11-digit number.
     *
     * @return the digits, "" when there are none
     */
    public static String formatMobile(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        // Only numbers longer than 11 digits are considered, and a prefix is removed only when
        // exactly 11 digits remain. Example: "+86 123 4567 8901" gives "8612345678901" (13
        // digits), then "12345678901". A 15-digit number starting with "0086" loses four digits,
        // and a 12-digit number is kept whole.
        if (digits.length() > 11) {
            if (digits.startsWith("0086") && digits.length() == 15) {
                digits = digits.substring(4);
            } else if (digits.startsWith("86") && digits.length() == 13) {
                digits = digits.substring(2);
            }
        }
        return digits;
    }

    /**
     * "province city", or only one of them when the other is empty or both name the same place
     * (e.g. 北京 / 北京市).
     *
     * @return null when both are empty
     */
    public static String getDisplayCity(String province, String city) {
        boolean noProvince = TextUtils.isEmpty(province);
        boolean noCity = TextUtils.isEmpty(city);
        if (noProvince && noCity) {
            return null;
        }
        if (noCity) {
            return province;
        }
        // The prefix checks treat 北京 and 北京市 as the same place in either order and keep the city.
        // Otherwise both names are shown, e.g. "广东 深圳".
        if (noProvince || city.equals(province) || city.startsWith(province) || province.startsWith(city)) {
            return city;
        }
        return province + " " + city;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Gives the default display's metrics; without a WindowManager, the resources' metrics
            // are copied instead.
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            dm.setTo(context.getResources().getDisplayMetrics());
        }
        return dm;
    }

    /**
     * rank solid marks followed by hollow ones, five in all; rank is clamped to 0..5.
     */
    public static String getRank(String solid, String hollow, int rank) {
        int max = 5;
        // Clamping examples: rank 3 gives three solid and two hollow marks, -1 gives five hollow,
        // and 8 gives five solid.
        int r = Math.max(0, Math.min(max, rank));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < max; i++) {
            sb.append(i < r ? solid : hollow);
        }
        return sb.toString();
    }

    /**
     * @return true if both times fall on the same calendar day in the default time zone
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // YEAR together with DAY_OF_YEAR identifies a single day. DAY_OF_YEAR alone would also
        // match the same day number in another year.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @return the numbers 1..n, each once, in random order
     */
    public static int[] randomArray(int n) {
        // n of 0 or less gives an empty array, and the shuffle loop below then does nothing.
        int[] result = new int[Math.max(0, n)];
        for (int i = 0; i < result.length; i++) {
            result[i] = i + 1;
        }
        // Fisher–Yates shuffle working back from the end: position i swaps with a random index in
        // 0..i, so every order is equally likely. Example for n=3: the array starts as 1 2 3,
        // index 2 swaps with one of 0..2, then index 1 swaps with 0 or 1.
        for (int i = result.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int tmp = result[i];
            result[i] = result[j];
            result[j] = tmp;
        }
        return result;
    }
}
