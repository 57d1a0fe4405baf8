/*
 * Stand-in for the Bmob pay plugin's c.b.BP (WeChat/Alipay payment). There is no billing here:
 * every payment fails with code -1 "payment service unavailable", unless a test has called
 * setPayForTest(true); then the payment succeeds with a new order id. Nothing in the app sets it.
 */
package c.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

import cn.bmob.v3.BmobStore;

public class BP {

    private static boolean sPayForTest;

    /** For tests only: true makes pay() succeed, false (the default) makes it fail. */
    public static void setPayForTest(boolean pay) {
        sPayForTest = pay;
    }

    /** True when the package is installed at version (versionCode) or newer. */
    @SuppressWarnings("deprecation")
    public static boolean isAppUpToDate(Context context, String packageName, int version) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode >= version;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Pays money for an order named name; alipay false means WeChat. */
    public static void pay(String name, String description, final double money, boolean alipay,
            final PListener listener) {
        final boolean pay = sPayForTest;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                if (!pay) {
                    listener.fail(-1, "payment service unavailable");
                } else if (money <= 0) {
                    listener.fail(-1, "invalid amount " + money);
                } else {
                    listener.orderId(UUID.randomUUID().toString().replace("-", ""));
                    listener.succeed();
                }
            }
        });
    }
}
