// Stand-in for the AppLovin SDK class AppLovinIncentivizedInterstitial: a preload is always filled
// (no zone reaches it); show starts AppLovinInterstitialActivity, then displays the ad, plays the
// video to the end, verifies the reward and hides the ad.
package com.applovin.adview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private boolean ready;

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.adReceived(() -> null);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ready;
    }

    /**
     * This always reports a full view and a verified reward. The real SDK gives those only after
     * watching and validation.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener) {
        ready = false;
        context.startActivity(new Intent(context, AppLovinInterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AppLovinAd ad = () -> null;
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(ad);
            playbackListener.videoPlaybackBegan(ad);
            playbackListener.videoPlaybackEnded(ad, 100, true);
            rewardListener.userRewardVerified(ad, new HashMap<>());
            displayListener.adHidden(ad);
        });
    }
}
