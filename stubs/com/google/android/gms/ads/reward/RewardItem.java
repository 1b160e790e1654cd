// Stand-in for the ads SDK: a reward that is never granted here.
package com.google.android.gms.ads.reward;

/**
 * Declares neither getType nor getAmount, unlike the SDK.
 */
public interface RewardItem {
}
