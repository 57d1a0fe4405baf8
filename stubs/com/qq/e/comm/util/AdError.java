/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e; no registry serves it). Written for this project:
 * there is no ad network behind it, so every ad request answers "no ad" on the main thread.
 */
package com.qq.e.comm.util;

/** Why an ad request failed. */
public class AdError {

    /** "No ad to show" (the SDK's no-fill code). */
    public static final int NO_AD = 5004;

    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    /** The answer of this stand-in to every request. */
    public static AdError noAd() {
        return new AdError(NO_AD, "no ad: the GDT SDK is not part of this build");
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
