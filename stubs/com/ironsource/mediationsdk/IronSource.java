// Stand-in for the ironSource SDK class IronSource. Loads carry no id here, so an app key that
// contains "nofill" makes every load fail (no fill); otherwise the rewarded video is loaded after
// init and again after each close, an interstitial load fills, and show opens, rewards and closes.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    private static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    private static String appKey;
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static boolean rewardedVideoAvailable;
    private static boolean interstitialReady;

    /**
     * The listener is dropped, so no SDK log messages ever reach it.
     */
    public static void setLogListener(LogListener listener) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
        for (AD_UNIT adUnit : adUnits) {
            if (adUnit == AD_UNIT.REWARDED_VIDEO) {
                loadRewardedVideo();
            }
        }
    }

    private static void loadRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(() -> {
            rewardedVideoAvailable = !appKey.contains("nofill");
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /**
     * Plays even when no video is available, where ironSource instead reports
     * onRewardedVideoAdShowFailed.
     */
    public static void showRewardedVideo(String placementName) {
        rewardedVideoAvailable = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onRewardedVideoAdStarted();
            rewardedVideoListener.onRewardedVideoAdEnded();
            // Only the name is set; ironSource's Placement also carries the reward name and
            // amount.
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName));
            rewardedVideoListener.onRewardedVideoAdClosed();
            loadRewardedVideo();
        });
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (String.valueOf(appKey).contains("nofill")) {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            } else {
                interstitialReady = true;
                interstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Shows even when none is ready, where ironSource calls onInterstitialAdShowFailed.
     */
    public static void showInterstitial() {
        interstitialReady = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        });
    }
}
