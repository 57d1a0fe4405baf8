/* Stand-in for the obfuscated helper a.e of the com.qe.zaa SDK (logging), as AppUpdateInfo calls it. */
package a;

import android.util.Log;

public class e {

    public static void a(Throwable t) {
        Log.w("zaa", t);
    }
}
