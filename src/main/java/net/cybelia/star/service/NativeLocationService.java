/*
 * Gets one position from the platform LocationManager's network provider, turns it into province
 * and city with Geocoder, and saves both to Configuration. The service is a singleton that listens
 * for itself. startRequestLocation registers it, and the first non-null fix unregisters it before
 * geocoding, so each start yields at most one lookup.
 */
package net.cybelia.star.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.cybelia.star.config.Configuration;

public class NativeLocationService extends BaseLocationService implements LocationListener {

    private static NativeLocationService mInstance;

    public static final NativeLocationService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NativeLocationService(context);
        }
        return mInstance;
    }

    private LocationManager mLocationManager;

    private NativeLocationService(Context context) {
        super(context);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            //停止定位后，本地定位服务并不会被销毁
            destroy();

            double latitude = location.getLatitude(); // 纬度
            double longitude = location.getLongitude(); // 经度

            // The default locale decides the language of the returned place names.
            Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());

            try {
                // Asks for at most one address. If Geocoder throws IOException, nothing is stored,
                // and since updates were already removed, there is no retry.
                List<Address> addresses = geoCoder.getFromLocation(latitude,
                        longitude, 1);

                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    if (address != null) {
                        String province = address.getAdminArea();// 省
                        String city = address.getLocality();// 市

                        // Both names are required; a result with only one of them is dropped and
                        // Configuration keeps its old values.
                        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                            Configuration.getInstance(mContext).setProvince(province);
                            Configuration.getInstance(mContext).setCity(city);
                            final String message = "native" + "," + province + "," + city;
                            log(message);
                            toast(message);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public void startRequestLocation() {
        startRequestLocation(false);
    }

    /**
     * When isItValidate is false, registration happens without the permission check;
     * AllLocationService passes true.
     */
    public void startRequestLocation(boolean isItValidate) {
        if (isItValidate && !checkMorePermissions(PERMISSIONS)) {
            return;
        }
        // Uses a minimum of 5000 ms and 1 m between updates.
        mLocationManager.requestLocationUpdates("network", 5000, 1, this);
    }

    public void destroy() {
        mLocationManager.removeUpdates(this);
    }
}
