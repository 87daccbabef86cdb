package com.velmetro;

import com.mopub.mobileads.MoPubInterstitial;

import mobi.melvono.base.DspType;
import mobi.melvono.base.InterstitialAdData;

public class MoPubInterstitialAd extends InterstitialAdData {

    private MoPubInterstitial interstitial;

    public MoPubInterstitialAd(MoPubInterstitial interstitial, String slotId, String unitId) {
        this.interstitial = interstitial;
        this.unitId = unitId;
        this.platform = DspType.MOPUB_INTERSTITIAL.toString();
        this.slotId = slotId;
    }

    @Override
    public void show() {
        interstitial.show();
    }

    @Override
    public boolean isReady() {
        return interstitial.isReady();
    }

    @Override
    public String getSlotId() {
        return slotId;
    }
}
