/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e; no registry serves it). Written for this project:
 * there is no ad network behind it, so every ad request answers "no ad" on the main thread.
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward(Map<String, Object> map);

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
