/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e; no registry serves it). Written for this project:
 * there is no ad network behind it, so every ad request answers "no ad" on the main thread.
 */
package com.qq.e.comm.managers.setting;

/** SDK-wide settings. */
public class GlobalSetting {

    /** 1 turns personalised ads off, 0 leaves them on. */
    public static void setPersonalizedState(int state) {
    }
}
