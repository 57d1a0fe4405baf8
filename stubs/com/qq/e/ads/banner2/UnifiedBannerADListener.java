/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e; no registry serves it). Written for this project:
 * there is no ad network behind it, so every ad request answers "no ad" on the main thread.
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();
}
