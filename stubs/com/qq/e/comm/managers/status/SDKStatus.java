/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e; no registry serves it). Written for this project:
 * there is no ad network behind it, so every ad request answers "no ad" on the main thread.
 */
package com.qq.e.comm.managers.status;

public class SDKStatus {

    /** The version shown on the developer screen: this build carries no GDT SDK. */
    public static String getIntegrationSDKVersion() {
        return "none (stand-in)";
    }
}
