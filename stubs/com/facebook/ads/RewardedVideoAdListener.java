// Stand-in for the Audience Network SDK interface RewardedVideoAdListener: rewarded video
// callbacks.
package com.facebook.ads;

public interface RewardedVideoAdListener {
    void onAdLoaded(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);
}
