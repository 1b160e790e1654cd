// Stand-in for the ads SDK: no ad ever loads, so isLoaded() is always false and no callback comes.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /**
     * Ignores the listener, which the SDK keeps and calls.
     */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
