/*
 * Holds a loaded AdMob interstitial with its slot id, ad unit id and the ADMOB_INTERSTITIAL
 * platform label; show and isReady delegate straight to that interstitial.
 */
package com.velmetro;

import com.google.android.gms.ads.InterstitialAd;

import mobi.melvono.base.DspType;
import mobi.melvono.base.InterstitialAdData;

public class AdmobInterstitialData extends InterstitialAdData {
    private InterstitialAd interstitialAd;

    public AdmobInterstitialData(InterstitialAd interstitialAd, String slotId, String adUnitId) {
        this.interstitialAd = interstitialAd;
        this.unitId = adUnitId;
        this.platform = DspType.ADMOB_INTERSTITIAL.toString();
        this.slotId = slotId;
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public boolean isReady() {
        // Reports the SDK's own loaded state, so readiness follows the wrapped ad and not a stored
        // flag.
        return interstitialAd.isLoaded();
    }

    @Override
    public String getSlotId() {
        return this.slotId;
    }
}
