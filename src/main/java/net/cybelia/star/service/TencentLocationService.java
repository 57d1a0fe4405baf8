/*
 * Gets the user's province and city from the Tencent location SDK and saves them to Configuration.
 * Unlike the native service, no geocoding is needed, because the SDK location already carries both
 * names. The singleton registers itself through startRequestLocation and removes itself on the
 * first successful fix.
 */
package net.cybelia.star.service;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import net.cybelia.star.config.Configuration;

public class TencentLocationService extends BaseLocationService implements TencentLocationListener {

    private static TencentLocationService mInstance;

    public static final TencentLocationService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TencentLocationService(context);
        }
        return mInstance;
    }

    private TencentLocationManager mTencentLocationManager;

    private TencentLocationService(Context context) {
        super(context);
        mTencentLocationManager = TencentLocationManager.getInstance(mContext);
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // A fix with any error other than ERROR_OK is ignored and updates stay registered, so a
        // later callback can still succeed.
        if (location != null && error == TencentLocation.ERROR_OK) {
            //停止定位后，本地定位服务并不会被销毁
            destroy();

            String province = location.getProvince();
            String city = location.getCity();

            // Both names must be non-empty; otherwise nothing is saved, although updates have
            // already been removed.
            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                Configuration.getInstance(mContext).setProvince(province);
                Configuration.getInstance(mContext).setCity(city);
                final String message = "tencent" + "," + province + "," + city;
                log(message);
                toast(message);
            }
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    public void startRequestLocation() {
        startRequestLocation(false);
    }

    /**
     * isItValidate true skips the request when location permissions are missing; false requests
     * with no check.
     */
    public void startRequestLocation(boolean isItValidate) {
        if (isItValidate && !checkMorePermissions(PERMISSIONS)) {
            return;
        }
        // Uses the SDK's default request, with no interval or detail level set here.
        TencentLocationRequest request = TencentLocationRequest.create();
        mTencentLocationManager.requestLocationUpdates(request, this);
    }

    public void destroy() {
        mTencentLocationManager.removeUpdates(this);
    }
}
