/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e; no registry serves it). Written for this project:
 * there is no ad network behind it, so every ad request answers "no ad" on the main thread.
 */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();

    void onVideoCached();

    void onRenderSuccess();

    void onRenderFail();
}
