/*
 * Creates Handlers that always deliver messages on the main thread, even when constructed from a
 * worker thread.
 */
package net.cybelia.star.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to the main thread, whatever thread creates it. Subclass it and override
 * handleMessage.
 */
public class MyHandler extends Handler {

    public MyHandler() {
        super(Looper.getMainLooper());
    }
}
