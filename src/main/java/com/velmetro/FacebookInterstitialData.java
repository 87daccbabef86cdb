/*
 * Wraps one loaded Facebook Audience Network interstitial with its slot id, ad unit id and
 * platform name, so callers can check readiness and show it through the shared InterstitialAdData
 * interface.
 */
package com.velmetro;

import com.facebook.ads.InterstitialAd;

import mobi.melvono.base.DspType;
import mobi.melvono.base.InterstitialAdData;

public class FacebookInterstitialData extends InterstitialAdData {
    private InterstitialAd interstitialAd;

    public FacebookInterstitialData(InterstitialAd interstitialAd, String slotId, String adUnitId) {
        this.interstitialAd = interstitialAd;
        this.unitId = adUnitId;
        this.platform = DspType.FACEBOOK_INTERSTITIAL.toString();
        this.slotId = slotId;
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public boolean isReady() {
        // Ready only while the ad is loaded and the SDK has not marked it invalidated.
        return interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated();
    }

    @Override
    public String getSlotId() {
        return slotId;
    }
}
