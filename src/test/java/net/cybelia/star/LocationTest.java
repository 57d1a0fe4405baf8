/*
 * Drives MainActivity's automatic locating under different values of the online location_service
 * parameter, and checks what ends up as Configuration's province and city. HostGeocoder replaces
 * geocoding. Location fixes are fed in through the shadow LocationManager, and the IP source is
 * pointed at a ReplacementServer on a local port. The location services are static singletons, so
 * freshServices clears them before every test and stopServer stops the server after it. Inside
 * each test the order matters: parameters are set before AppStart.toMain, permissions are granted
 * before fixes are simulated, and queued work is run before any assertion.
 */
package net.cybelia.star;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.service.AllLocationService;
import net.cybelia.star.service.IPLocationService;
import net.cybelia.star.service.NativeLocationService;
import net.cybelia.star.service.TencentLocationService;
import net.cybelia.star.util.OnlineConfigAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/**
 * Automatic location at MainActivity's start, as the online location_service asks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.HostGeocoder.class)
public class LocationTest {

    /** The host's geocoder: Guangzhou around 23.1 N 113.3 E, nothing elsewhere. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for every test in the class. The max argument is
         * ignored, so the result is either empty or exactly one address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The box reaches half a degree each way. The fix 23.13, 113.26 is 0.03 and 0.04 off
            // and lies inside it. The fix 39.9, 116.4 is 16.8 degrees off in latitude, so it
            // yields an empty list.
            if (Math.abs(latitude - 23.1) > 0.5 || Math.abs(longitude - 113.3) > 0.5) {
                return Collections.emptyList();
            }
            // Only admin area and locality are set, and the tests expect these back as province
            // and city.
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("广州市");
            return Collections.singletonList(address);
        }
    }

    /**
     * The order is coarse, then fine, because assertArrayEquals compares element by element in
     * order.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void freshServices() throws Exception {
        // the services are process-wide singletons holding the context of their first caller
        for (Class<?> c : new Class<?>[]{AllLocationService.class, NativeLocationService.class, IPLocationService.class,
                TencentLocationService.class}) {
            // getDeclaredField throws NoSuchFieldException if a service has no such field, which
            // fails every test before it runs.
            Field field = c.getDeclaredField("mInstance");
            field.setAccessible(true);
            // A null receiver sets the static field, so an instance built around an earlier test's
            // application is not reused.
            field.set(null, null);
        }
    }

    @After
    public void stopServer() {
        ReplacementServer.stop();
    }

    /**
     * Builds a bare fix for simulateLocation. The provider is only a label here; no accuracy or
     * time is set.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void nativeSourceStoresTheHostsProvinceAndCityOnceLocationIsAllowed() {
        // Set before toMain, because it is the activity started there that acts on the parameter.
        OnlineConfigAgent.getInstance().setConfigParams("location_service", "automatic,sdk_location_native");
        MainActivity main = AppStart.toMain();
        // the new user is told why, asked for location and allows it
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Taps button 2 only on a dialog that is still showing and whose texts include the
            // permission title. Dismissed or unrelated dialogs in the shadow's list are skipped.
            if (dialog.isShowing() && AppStart.visibleTexts(dialog.getWindow().getDecorView())
                    .contains(main.getString(R.string.request_permission_title))) {
                dialog.findViewById(R.id.appDialogButton2).performClick();
            }
        }
        // The tap must have led to exactly this request. The shadow only records it; no system
        // prompt is shown.
        assertArrayEquals(LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The grant is given to the shadow first, and then the result callback is invoked by hand,
        // since no system prompt ever answers under Robolectric.
        main.onRequestPermissionsResult(8, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        // Runs the work the permission result queued before any fix arrives.
        AppStart.idle();

        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // This fix falls inside HostGeocoder's box, so geocoding returns the one address.
        shadowOf(manager).simulateLocation(at(23.13, 113.26));
        AppStart.idle();
        Configuration config = Configuration.getInstance(main);
        assertEquals("广东省", config.getProvince());
        assertEquals("广州市", config.getCity());

        // the service takes one fix only: a later one elsewhere changes nothing
        shadowOf(manager).simulateLocation(at(39.9, 116.4));
        // Runs whatever the second fix queued before the city is compared again.
        AppStart.idle();
        assertEquals("广州市", config.getCity());
    }

    @Test
    public void ipSourceStoresTheReplacementServersAnswer() throws Exception {
        // start(0) returns the port actually in use, and the URL below is built from it.
        int port = ReplacementServer.start(0);
        // Registers the answer for the loopback address, which is where the app's request comes
        // from.
        ReplacementServer.putIp("127.0.0.1", "浙江省", "杭州市");
        OnlineConfigAgent agent = OnlineConfigAgent.getInstance();
        agent.setConfigParams("ip_location_tencent_url", "http://127.0.0.1:" + port);
        agent.setConfigParams("location_service", "automatic,ip_location_tencent");
        MainActivity main = AppStart.toMain();
        Configuration config = Configuration.getInstance(main);
        // The answer comes back over a socket, so the test waits for a city instead of idling
        // once.
        AppStart.waitUntil(() -> config.getCity() != null);
        assertEquals("浙江省", config.getProvince());
        assertEquals("杭州市", config.getCity());
    }

    @Test
    public void tencentSdkErrorOrNoAutomaticInTheParameterLocatesNothing() {
        // Granted up front, because no permission dialog is answered in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        OnlineConfigAgent agent = OnlineConfigAgent.getInstance();
        // the Tencent SDK stand-in answers every request with an error
        agent.setConfigParams("location_service", "automatic,sdk_location_tencent");
        MainActivity main = AppStart.toMain();
        // After the SDK's error the start ends with no city stored.
        assertNull(Configuration.getInstance(main).getCity());
        // Dismisses the dialog the first start left showing, so it does not cover the second
        // start.
        ShadowDialog.getLatestDialog().dismiss();

        // Without "automatic" the native source is named but nothing is located. Even a fix inside
        // HostGeocoder's box leaves the city null.
        agent.setConfigParams("location_service", "sdk_location_native");
        main = AppStart.toMain();
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(at(23.13, 113.26));
        AppStart.idle();
        assertNull(Configuration.getInstance(main).getCity());
    }
}
