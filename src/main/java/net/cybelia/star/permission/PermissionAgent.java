/*
 * Runs a caller-supplied Action only after a set of runtime permissions is held, for either an
 * Activity or a Fragment host. The caller chains create(...), requestMorePermissions(reason,
 * permissions, code) and onHasPermission(action); the first two only store state, and
 * onHasPermission starts the check through PermissionUtils. If permissions are missing, a dialog
 * either re-requests them with the stored request code or opens app settings. The host must pass
 * its permission result to onRequestPermissionsResult on the same instance, which checks again and
 * runs the stored action when access is granted.
 */
package net.cybelia.star.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.util.PermissionUtils;

public class PermissionAgent {

    private static PermissionAgent mPermissionAgent;

    private String mReason;
    private String[] mPermissions;
    private int mRequestCode;

    private Activity mActivity;
    private Fragment mFragment;
    private Context mContext;
    private Action mAction;

    private PermissionAgent(Activity activity) {
        mActivity = activity;
        // Permission checks, message lookups and toasts all go through this context, so an
        // Activity host supplies its base context.
        mContext = activity.getBaseContext();
    }

    private PermissionAgent(Fragment fragment) {
        mFragment = fragment;
        mContext = fragment.getContext();
    }

    /**
     * Handles the first check made by onHasPermission. Both refusal cases show the same "allow"
     * dialog, because nothing has been requested yet in this flow.
     */
    private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            doNext();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permissions) {
            String message = PermissionUtils.getAllowFunctionPermissionMessage(mContext, mReason, permissions);
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permissions) {
            String message = PermissionUtils.getAllowFunctionPermissionMessage(mContext, mReason, permissions);
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }
    };

    /**
     * Handles the re-check after the system request returns. A plain refusal only shows a toast,
     * while a refusal with "don't ask again" offers the app settings screen, since asking again
     * would not show a system prompt.
     */
    private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            doNext();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permissions) {
            String message = PermissionUtils.getRefuseFunctionPermissionMessage(mContext, mPermissions);
            if (message != null) {
                toast(message);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permissions) {
            String message = PermissionUtils.getOpenFunctionPermissionMessage(mContext, permissions);
            if (message != null) {
                showPermissionsDialog(message, R.string.open_permission, mOpenListener);
            }
        }
    };

    /**
     * Passes mRequestCode so that the host's result can be matched in onRequestPermissionsResult.
     */
    private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mActivity != null) {
                PermissionUtils.requestMorePermissions(mActivity, mPermissions, mRequestCode);
            } else if (mFragment != null) {
                PermissionUtils.requestMorePermissions(mFragment, mPermissions, mRequestCode);
            }
        }
    };

    private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.openAppSetting(mContext);
        }
    };

    /**
     * Shared cancel button for both dialogs; it only explains the refusal, so the stored action is
     * not run.
     */
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String message = PermissionUtils.getRefuseFunctionPermissionMessage(mContext, mPermissions);
            if (message != null) {
                toast(message);
            }
        }
    };

    /**
     * Each call builds a fresh agent, and all flow state lives on that instance, so the host must
     * keep it in order to forward the result later.
     */
    public static PermissionAgent create(Activity activity) {
        return mPermissionAgent = new PermissionAgent(activity);
    }

    public static PermissionAgent create(Fragment fragment) {
        return mPermissionAgent = new PermissionAgent(fragment);
    }

    /**
     * Only stores the values and returns this for chaining; it must come before onHasPermission,
     * which reads mPermissions.
     */
    public PermissionAgent requestMorePermissions(final String reason, final String[] permissions, final int requestCode) {
        mReason = reason;
        mPermissions = permissions;
        mRequestCode = requestCode;
        return this;
    }

    /**
     * The action runs only once every permission is held, here or later from
     * onRequestPermissionsResult. If hasRuntimePermissions() returns false, it runs with no check at all.
     */
    public void onHasPermission(Action action) {
        // The action is stored before any check so that a later onRequestPermissionsResult can
        // still run it through doNext.
        mAction = action;
        if (PermissionUtils.hasRuntimePermissions()) {
            if (mActivity != null) {
                PermissionUtils.checkMorePermissions(mActivity, mPermissions, mCheckPermissionCheckCallBack);
            } else if (mFragment != null) {
                PermissionUtils.checkMorePermissions(mFragment, mPermissions, mCheckPermissionCheckCallBack);
            }
        } else {
            doNext();
        }
    }

    private void doNext() {
        if (mAction != null) {
            mAction.call();
        }
    }

    /**
     * A dialog needs an Activity, so a Fragment host borrows its activity. If there is none,
     * nothing is shown and the flow ends silently. Button1 always cancels, and the dialog cannot
     * be dismissed without choosing a button.
     */
    private void showPermissionsDialog(String message, int textResId, DialogInterface.OnClickListener onClickListener) {
        Activity activity = mActivity;
        if (activity == null && mFragment != null) {
            activity = mFragment.getActivity();
        }
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setDialogTitle(R.string.request_permission_title)
                    .setDialogMessage(message)
                    .setButton1(R.string.cancel_permission, mCancelListener)
                    .setButton2(textResId, onClickListener)
                    .setDialogCancelable(false)
                    .show();
        }
    }

    /**
     * Results with other codes are ignored. For example, AllLocationService passes code 8, so only
     * a result with code 8 re-checks mPermissions here.
     */
    public void onRequestPermissionsResult(int requestCode) {
        if (requestCode == mRequestCode) {
            if (mActivity != null) {
                PermissionUtils.onRequestMorePermissionsResult(mActivity, mPermissions, mRequestPermissionCheckCallBack);
            } else if (mFragment != null) {
                PermissionUtils.onRequestMorePermissionsResult(mFragment, mPermissions, mRequestPermissionCheckCallBack);
            }
        }
    }

    private void toast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    public interface Action {
        void call();
    }
}
