/*
 * Starts a location lookup chosen by substring tokens in a type string. The two SDK sources first
 * obtain location permissions through a PermissionAgent, and the four IP sources start at once.
 * startRequestLocation dispatches to the matching service and keeps the SDK services in fields so
 * that destroy can stop their updates.
 */
package net.cybelia.star.service;

import android.content.Context;

import net.cybelia.star.R;
import net.cybelia.star.permission.PermissionAgent;

public class AllLocationService extends BaseLocationService {

    /**
     * Lazy singleton; only the context from the first call is kept, and later contexts are
     * ignored.
     */
    public static AllLocationService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AllLocationService(context);
        }
        return mInstance;
    }

    private static AllLocationService mInstance;

    private TencentLocationService mTencentLocationService;
    private NativeLocationService mNativeLocationService;

    private AllLocationService(Context context) {
        super(context);
    }

    public void openLocationService(PermissionAgent agent, final String type) {
        // Matching uses contains, so one string can hold several tokens. For example,
        // "sdk_location_native,ip_location_baidu" takes this permission branch, but once access is
        // granted startRequestLocation checks the IP tokens first and starts the Baidu IP lookup.
        // A type with no known token does nothing.
        if (type.contains("sdk_location_tencent") || type.contains("sdk_location_native")) {
            // Uses the base class's PERMISSIONS and request code 8, so the host has to forward
            // code 8 to the same agent.
            agent
                    .requestMorePermissions(mContext.getString(R.string.reason_permission_location), PERMISSIONS, PERMISSION_REQUEST_CODE)
                    .onHasPermission(new PermissionAgent.Action() {
                        @Override
                        public void call() {
                            startRequestLocation(type);
                        }
                    });
        } else if (
                type.contains("ip_location_baidu") ||
                        type.contains("ip_location_tencent") ||
                        type.contains("ip_location_free1") ||
                        type.contains("ip_location_free2")
        ) {
            startRequestLocation(type);
        }
    }

    /**
     * Branch order decides which service wins when several tokens are present: the IP tokens come
     * first, then Tencent SDK, then native.
     */
    private void startRequestLocation(String type) {
        if (type.contains("ip_location_baidu")) {
            IPLocationService.getInstance(mContext).useBaidu().startRequestLocation();
        } else if (type.contains("ip_location_tencent")) {
            IPLocationService.getInstance(mContext).useTencent().startRequestLocation();
        } else if (type.contains("ip_location_free1")) {
            IPLocationService.getInstance(mContext).useFree1().startRequestLocation();
        } else if (type.contains("ip_location_free2")) {
            IPLocationService.getInstance(mContext).useFree2().startRequestLocation();
        } else if (type.contains("sdk_location_tencent")) {
            mTencentLocationService = TencentLocationService
                    .getInstance(mContext);
            // Passing true makes the SDK service check the permissions again itself and return
            // without starting if they are missing.
            mTencentLocationService.startRequestLocation(true);
        } else if (type.contains("sdk_location_native")) {
            mNativeLocationService = NativeLocationService.getInstance(mContext);
            mNativeLocationService.startRequestLocation(true);
        }
    }

    /**
     * Stops only the SDK services started through this class; a field stays null if its service
     * was never started.
     */
    public void destroy() {
        if (mTencentLocationService != null) {
            mTencentLocationService.destroy();
        }
        if (mNativeLocationService != null) {
            mNativeLocationService.destroy();
        }
    }
}
