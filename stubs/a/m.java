/* Stand-in for the obfuscated helper a.m of the com.qe.zaa SDK (string emptiness), as AppUpdateInfo calls it. */
package a;

public class m {

    public static boolean a(String s) {
        return s == null || s.trim().length() == 0;
    }
}
