/*
 * Runs once per process before any component, preparing the settings store, the LitePal database
 * and the Bmob SDK.
 */
package net.cybelia.star;

import android.app.Application;

import cn.bmob.v3.Bmob;

import net.cybelia.star.util.SettingsUtils;

import org.litepal.LitePal;

/**
 * Process-wide set-up: the local database (LitePal), the Bmob backend, and the settings store
 * that OnlineConfigAgent, PointsManager and the static SettingsUtils accessors read.
 */
public class StarApplication extends Application {

    /**
     * Bmob application id; the real one is not part of the sources.
     */
    public static final String BMOB_APP_ID = "YOUR_BMOB_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        // Settings come first so that anything later in start-up that reads them finds the store
        // ready.
        SettingsUtils.init(this);
        LitePal.initialize(this);
        Bmob.initialize(this, BMOB_APP_ID);
    }
}
