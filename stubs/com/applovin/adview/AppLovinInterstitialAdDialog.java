// Stand-in for the AppLovin SDK interstitial dialog: ready once created for a received ad; show
// starts AppLovinInterstitialActivity, then displays and hides the ad.
package com.applovin.adview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private final Context context;
    private AppLovinAdDisplayListener displayListener;
    private boolean ready = true;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    /**
     * The listener is dropped, so adClicked never fires here, unlike the real dialog, which calls
     * it when the ad is clicked.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public boolean isAdReadyToDisplay() {
        return ready;
    }

    public void show() {
        ready = false;
        context.startActivity(new Intent(context, AppLovinInterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AppLovinAd ad = () -> null;
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(ad);
            displayListener.adHidden(ad);
        });
    }
}
