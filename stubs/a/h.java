/* Stand-in for the obfuscated helper a.h of the com.qe.zaa SDK (the app's version code), as AppUpdateInfo calls it. */
package a;

import android.content.Context;
import android.content.pm.PackageManager;

public class h {

    public static int a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
