/*
 * Wraps Android runtime permissions for activities and androidx fragments. A check collects the
 * denied permissions with ContextCompat, asks the activity or fragment whether a rationale is
 * suggested, and dispatch turns the two answers into exactly one of three callbacks. A request
 * narrows the list to the missing permissions with toRequest. After the system dialog the host
 * calls onRequestMorePermissionsResult, which simply runs the check again. The message builders
 * map each permission to a group name, drop repeats, join the names and put them into string
 * resources.
 */
package net.cybelia.star.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;

/**
 * Runtime permission checks and requests for activities and (androidx) fragments, plus the texts
 * that explain them to the user.
 */
public class PermissionUtils {

    /**
     * Exactly one method is called per check, and none when the callback passed is null.
     */
    public interface PermissionCheckCallBack {
        /**
         * Every permission is granted.
         */
        void onHasPermission();

        /**
         * Some are denied and the system suggests explaining why (the user refused before).
         */
        void onUserHasAlreadyTurnedDown(String... permission);

        /**
         * Some are denied and no explanation is suggested: never asked yet, or refused with
         * "don't ask again".
         */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * @return true when permissions are granted at run time (Android 6.0+)
     */
    public static boolean hasRuntimePermissions() {
        // Compares the running API level with M (API 23); before that, permissions are granted at
        // install time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * @return the permissions not granted yet; empty when all are granted
     */
    public static List<String> checkMorePermissions(Context context, String[] permissions) {
        // Keeps the input order; a null array gives an empty list, which dispatch reports as
        // onHasPermission.
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }

    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        // The rationale is asked for the whole input array, and one true answer sends the whole
        // denied list to onUserHasAlreadyTurnedDown. Example: camera refused once and location
        // never asked both arrive in that one call.
        dispatch(checkMorePermissions(activity, permissions), shouldShowRationale(activity, null, permissions), callBack);
    }

    /**
     * Does nothing while the fragment is not attached.
     */
    public static void checkMorePermissions(Fragment fragment, String[] permissions, PermissionCheckCallBack callBack) {
        Context context = fragment.getContext();
        if (context != null) {
            // Passing a null activity makes shouldShowRationale use the fragment branch.
            dispatch(checkMorePermissions(context, permissions), shouldShowRationale(null, fragment, permissions), callBack);
        }
    }

    /**
     * Asks for the permissions not granted yet (all of them when none is missing, so the result
     * callback still comes).
     */
    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        // ActivityCompat delivers the answer to the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, toRequest(activity, permissions), requestCode);
    }

    /**
     * The result arrives in fragment.onRequestPermissionsResult.
     */
    @SuppressWarnings("deprecation")
    public static void requestMorePermissions(Fragment fragment, String[] permissions, int requestCode) {
        // A detached fragment gets no request and so no result callback.
        Context context = fragment.getContext();
        if (context != null) {
            fragment.requestPermissions(toRequest(context, permissions), requestCode);
        }
    }

    /**
     * Re-checks after the system dialog; same outcomes as checkMorePermissions.
     */
    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        // The grant results from the system are not read; the check runs again on the array given,
        // so it should be the array that was requested.
        checkMorePermissions(activity, permissions, callBack);
    }

    public static void onRequestMorePermissionsResult(Fragment fragment, String[] permissions, PermissionCheckCallBack callBack) {
        checkMorePermissions(fragment, permissions, callBack);
    }

    /**
     * Opens this app's page of the system settings.
     */
    public static void openAppSetting(Context context) {
        // A null context does nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Needed for startActivity from a context that is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no settings screen can be started, the error is logged instead of thrown.
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * "The app needs X, Y; please allow."
     */
    public static String getAllowAppPermissionMessage(Context context, String... permissions) {
        String groups = getGroupNames(context, permissions);
        // Null when the context is null or no usable permission was given; every message builder
        // returns null in that case.
        if (groups == null) {
            return null;
        }
        // The format takes the app name first, then the joined group names.
        return context.getString(R.string.util_allow_app_permission_format, context.getString(R.string.app_name), groups);
    }

    /**
     * "The app needs X, Y; enable them in the settings."
     */
    public static String getOpenAppPermissionMessage(Context context, String... permissions) {
        String groups = getGroupNames(context, permissions);
        if (groups == null) {
            return null;
        }
        return context.getString(R.string.util_open_app_permission_format, context.getString(R.string.app_name), groups);
    }

    /**
     * "reason: X, Y is needed; please allow." reason may be null.
     */
    public static String getAllowFunctionPermissionMessage(Context context, String reason, String... permissions) {
        String groups = getGroupNames(context, permissions);
        if (groups == null) {
            return null;
        }
        String message = context.getString(R.string.util_allow_function_permission_format, groups);
        // A non-empty reason goes on its own line above the standard text.
        return TextUtils.isEmpty(reason) ? message : reason + "\n" + message;
    }

    /**
     * "Without X, Y this feature is unavailable."
     */
    public static String getRefuseFunctionPermissionMessage(Context context, String... permissions) {
        String groups = getGroupNames(context, permissions);
        if (groups == null) {
            return null;
        }
        return context.getString(R.string.util_refuse_function_permission_format, groups);
    }

    /**
     * "This feature needs X, Y; enable them in the settings."
     */
    public static String getOpenFunctionPermissionMessage(Context context, String... permissions) {
        String groups = getGroupNames(context, permissions);
        if (groups == null) {
            return null;
        }
        return context.getString(R.string.util_open_function_permission_format, groups);
    }

    /**
     * With a null callback the check still runs, but nothing is reported.
     */
    private static void dispatch(List<String> denied, boolean rationale, PermissionCheckCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (denied.isEmpty()) {
            callBack.onHasPermission();
        } else if (rationale) {
            callBack.onUserHasAlreadyTurnedDown(denied.toArray(new String[0]));
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied.toArray(new String[0]));
        }
    }

    /**
     * True when the system suggests explaining any of the permissions.
     */
    private static boolean shouldShowRationale(Activity activity, Fragment fragment, String[] permissions) {
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            // A non-null activity wins; otherwise the fragment must be non-null, and every caller
            // passes exactly one of the two.
            boolean show = activity != null
                    ? ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                    : fragment.shouldShowRequestPermissionRationale(permission);
            if (show) {
                return true;
            }
        }
        return false;
    }

    private static String[] toRequest(Context context, String[] permissions) {
        if (permissions == null) {
            return new String[0];
        }
        List<String> denied = checkMorePermissions(context, permissions);
        // Example: asking for CAMERA and RECORD_AUDIO with the camera already granted sends only
        // RECORD_AUDIO to the system.
        return denied.isEmpty() ? permissions : denied.toArray(new String[0]);
    }

    /**
     * Readable names of the permission groups, without repeats, joined by the list separator.
     *
     * @return null when context is null or there are no permissions
     */
    private static String getGroupNames(Context context, String... permissions) {
        // Null entries are skipped below, so an array of nulls also ends as null.
        if (context == null || permissions == null || permissions.length == 0) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            if (permission == null) {
                continue;
            }
            String name = context.getString(getGroupName(permission));
            // Repeats are dropped by display text, so READ_ and WRITE_EXTERNAL_STORAGE show as one
            // storage entry.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        return TextUtils.join(context.getString(R.string.util_permission_separator), names);
    }

    private static int getGroupName(String permission) {
        // Tests run in order and the first match wins, so ACCESS_BACKGROUND_LOCATION falls under
        // location and READ_MEDIA_IMAGES under storage.
        if (permission.contains("STORAGE") || permission.startsWith("android.permission.READ_MEDIA_")) {
            return R.string.util_permission_storage;
        }
        if (permission.contains("LOCATION")) {
            return R.string.util_permission_location;
        }
        if (permission.contains("CONTACTS")) {
            return R.string.util_permission_contacts;
        }
        // Only these two exact names count as phone; other phone permissions fall through to the
        // shared "other" name.
        if (permission.equals(Manifest.permission.READ_PHONE_STATE) || permission.equals(Manifest.permission.CALL_PHONE)) {
            return R.string.util_permission_phone;
        }
        if (permission.equals(Manifest.permission.CAMERA)) {
            return R.string.util_permission_camera;
        }
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return R.string.util_permission_microphone;
        }
        // Compared as a literal string instead of through a Manifest constant.
        if (permission.equals("android.permission.POST_NOTIFICATIONS")) {
            return R.string.util_permission_notification;
        }
        // All unmatched permissions share one name, so the duplicate check above reduces them to a
        // single entry.
        return R.string.util_permission_other;
    }
}
