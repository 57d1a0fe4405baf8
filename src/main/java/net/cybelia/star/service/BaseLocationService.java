/*
 * Shared base for the location services. It holds the context, the location permission pair,
 * request code 8, and helpers for toasts and logs that only act when mDebug is true, which is
 * false by default.
 */
package net.cybelia.star.service;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.PermissionUtils;

public class BaseLocationService {

    public static final int PERMISSION_REQUEST_CODE = 8;
    public static final String[] PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
    };

    protected boolean mDebug = false;
    protected String mTag = "TAG";
    protected Context mContext;

    public BaseLocationService(Context context) {
        mContext = context;
        // The tag becomes the runtime subclass name, for example "NativeLocationService".
        mTag = this.getClass().getSimpleName();
    }

    /**
     * Returns true only when the result of PermissionUtils.checkMorePermissions is empty according
     * to NormalUtils.isEmpty; the subclasses treat true as all permissions held.
     */
    protected boolean checkMorePermissions(String[] permissions) {
        return NormalUtils.isEmpty(PermissionUtils.checkMorePermissions(mContext, permissions));
    }

    protected void toast(String message) {
        if (mDebug) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    protected void log(String message) {
        if (mDebug)
            Log.i(mTag, message);
    }
}
