/*
 * Toast helpers for dialog fragments; every overload shows a long-duration toast.
 */
package net.cybelia.star.fragment;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Uses the activity's base context and does nothing while the fragment has no activity, for
     * example after it is detached.
     */
    protected void toast(String text) {
        Activity activity = getActivity();
        if (activity != null) {
            toast(activity.getBaseContext(), text);
        }
    }

    protected void toast(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            toast(activity.getBaseContext(), resId);
        }
    }

    /**
     * The static forms ignore a null context instead of failing.
     */
    public static void toast(Context context, int msgId) {
        if (context != null) {
            Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
        }
    }

    public static void toast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
