/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.update.BmobUpdateAgent. There is no update server, so
 * every check finds no newer version: no dialog is shown, and a forced (user-requested) check
 * tells the update listener status 1 (no update) on the main thread.
 */
package cn.bmob.v3.update;

import android.content.Context;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;

public class BmobUpdateAgent {

    /** The status AppUpdateAgent reads as "this is the newest version". */
    private static final int STATUS_NO_UPDATE = 1;

    private static BmobUpdateListener sUpdateListener;

    public static void setUpdateListener(BmobUpdateListener listener) {
        sUpdateListener = listener;
    }

    /** No update dialog is ever shown here, so its buttons are never called. */
    public static void setDialogListener(BmobDialogButtonListener listener) {
    }

    /** Automatic check: nothing newer, nothing shown. */
    public static void update(Context context) {
    }

    /** Background download of a newer version: there is none. */
    public static void silentUpdate(Context context) {
    }

    /** Check asked for by the user: answers "no update". */
    public static void forceUpdate(Context context) {
        final BmobUpdateListener listener = sUpdateListener;
        if (listener != null) {
            BmobStore.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            });
        }
    }
}
