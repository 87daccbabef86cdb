/*
 * Wraps an AppLovin interstitial dialog together with the slot and unit ids it was loaded for, so
 * that generic interstitial code can ask whether the ad is ready and show it; readiness is read
 * directly from the dialog each time.
 */
package com.velmetro;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.rendalia.ll.LocalLogTag;

import mobi.melvono.base.InterstitialAdData;

@LocalLogTag(value = "ApplovinInterstitialAdData")
public class ApplovinInterstitialAdData extends InterstitialAdData {
    private AppLovinInterstitialAdDialog dialog;

    public ApplovinInterstitialAdData(AppLovinInterstitialAdDialog dialog, String slotId, String unitId) {
        this.dialog = dialog;
        this.slotId = slotId;
        this.unitId = unitId;
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public boolean isReady() {
        return dialog.isAdReadyToDisplay();
    }

    @Override
    public String getSlotId() {
        return slotId;
    }
}
