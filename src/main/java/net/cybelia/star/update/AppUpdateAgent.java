/*
 * Starts app update checks through BmobUpdateAgent and reacts to what they report. The update
 * overloads either start a check directly or first compare the installed version code with a
 * configured one. The forceUpdate overloads test the network first and only show a toast when
 * offline. The overloads that take a PermissionAgent also register a dialog listener. For dialog
 * status 6, it asks for both storage permissions when either is missing and starts a silent update
 * once they are granted. Permission state comes from checkMorePermissions, which treats a null or
 * empty refused list as all granted.
 */
package net.cybelia.star.update;

import android.content.Context;
import android.widget.Toast;

import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.PermissionUtils;

public class AppUpdateAgent {

    /**
     * Request code passed with every storage permission request made in this class.
     */
    public static final int PERMISSION_REQUEST_CODE = 8000;
    public static final String[] PERMISSIONS = { "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * The dialog listener is registered before the check starts. Only status 6 with at least one
     * storage permission missing leads to action: the permission request, then silentUpdate once
     * access is granted. Status 6 with both permissions already held does nothing here, and so
     * does a request that is not granted.
     */
    public static void update(final Context context, final PermissionAgent permissionAgent) {
        BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {

            @Override
            public void onClick(int status) {
                // 根据status来决定是否做其他事情
                if (6 == status && !checkMorePermissions
                        (context, PERMISSIONS)) {
                    String reason = context.getString(R.string
                            .reason_permission_read_write_external_storage);
                    permissionAgent.requestMorePermissions(reason, PERMISSIONS,
                            PERMISSION_REQUEST_CODE)
                            .onHasPermission(new PermissionAgent.Action() {
                                @Override
                                public void call() {
                                    BmobUpdateAgent.silentUpdate(context);
                                }
                            });
                }
            }
        });
        BmobUpdateAgent.update(context);
    }

    public static void update(Context context) {
        update(context, false);
    }

    /**
     * Example: installed version 5 with app_version_code 7 starts the check, while 7 and 7, or 8
     * and 7, skip it when needVersionCheck is true. A missing config value reads as -1 and always
     * lets the check run.
     */
    public static void update(Context context, boolean needVersionCheck) {
        // 获取应用版本号
        int appVersionCode = NormalUtils.getAppVersionCode(context);
        int updateVersionCode = NormalUtils.getConfigParams("app_version_code", -1);
        if (!needVersionCheck || updateVersionCode < 0
                || appVersionCode < updateVersionCode) {
            BmobUpdateAgent.update(context);
        }
    }

    /**
     * When offline, the no_network toast is the only effect. Both listeners are set before
     * forceUpdate is called. The update listener shows version_is_newest for status 1 and ignores
     * other statuses. The dialog listener repeats the storage permission flow of update.
     */
    public static void forceUpdate(final Context context, final PermissionAgent permissionAgent) {
        if (NetworkUtils.isConnected(context)) {
            BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
                @Override
                public void onUpdateReturned(int status, UpdateResponse updateResponse) {
                    if (status == 1) {
                        toast(context, R.string.version_is_newest);
                    }
                }
            });
            BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {

                @Override
                public void onClick(int status) {
                    // 根据status来决定是否做其他事情
                    if (6 == status && !checkMorePermissions
                            (context, PERMISSIONS)) {
                        String reason = context.getString(R.string
                                .reason_permission_read_write_external_storage);
                        permissionAgent.requestMorePermissions(reason, PERMISSIONS,
                                PERMISSION_REQUEST_CODE)
                                .onHasPermission(new PermissionAgent.Action() {
                                    @Override
                                    public void call() {
                                        BmobUpdateAgent.silentUpdate(context);
                                    }
                                });
                    }
                }
            });
            BmobUpdateAgent.forceUpdate(context);
        } else {
            toast(context, R.string.no_network);
        }
    }

    /**
     * Same flow as the other forceUpdate but with no dialog listener, so no permission request is
     * made from here.
     */
    public static void forceUpdate(final Context context) {
        if (NetworkUtils.isConnected(context)) {
            BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
                @Override
                public void onUpdateReturned(int status, UpdateResponse updateResponse) {
                    if (status == 1) {
                        toast(context, R.string.version_is_newest);
                    }
                }
            });
            BmobUpdateAgent.forceUpdate(context);
        } else {
            toast(context, R.string.no_network);
        }
    }

    /**
     * True when PermissionUtils reports no refused permissions, including when it returns null.
     */
    public static boolean checkMorePermissions(Context context,
        String[] permissions) {
        List<String> refusePermissions = PermissionUtils
            .checkMorePermissions(context, permissions);
        return isEmpty(refusePermissions) ? true : false;
    }

    /**
     * Null counts as empty, so callers need no separate null check.
     */
    public static boolean isEmpty(List<? extends Object> list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        return false;
    }

    public static void toast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    public static void toast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_LONG).show();
    }
}
