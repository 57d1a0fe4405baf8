/*
 * Stand-in for the Bmob SDK's cn.bmob.v3.Bmob: initialize names the local store folder
 * (new File(context.getFilesDir(), "bmob"); see BmobStore), and the server time is this device's clock.
 */
package cn.bmob.v3;

import android.content.Context;

import java.io.File;

import cn.bmob.v3.listener.QueryListener;

public class Bmob {

    public static void initialize(Context context, String appId) {
        // appId is ignored here; the Bmob SDK uses it to identify the app.
        BmobStore.setDefaultDir(new File(context.getFilesDir(), "bmob"));
    }

    /** Passes the time in seconds since the epoch. */
    public static void getServerTime(final QueryListener<Long> listener) {
        final long seconds = System.currentTimeMillis() / 1000L;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(seconds, null);
            }
        });
    }
}
