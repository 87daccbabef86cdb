/*
 * Wraps one filled AdColony interstitial with its slot, ad unit id and platform name so that it
 * can be shown later. Readiness simply means AdColony does not report the ad as expired.
 */
package com.velmetro;

import com.adcolony.sdk.AdColonyInterstitial;
import com.rendalia.ll.LocalLogTag;

import mobi.melvono.base.DspType;
import mobi.melvono.base.InterstitialAdData;

@LocalLogTag("AdcolonyInterstitialAdData")
public class AdcolonyInterstitialAdData extends InterstitialAdData {

    private AdColonyInterstitial ad;

    public AdcolonyInterstitialAdData(AdColonyInterstitial interstitial, String slotId, String adUnitId) {
        this.ad = interstitial;
        this.unitId = adUnitId;
        this.platform = DspType.ADCOLONY_INTERSTITIAL.toString();
        this.slotId = slotId;
    }

    @Override
    public void show() {
        // An expired ad is skipped silently and no error is raised, so callers need to check
        // isReady first.
        if (!ad.isExpired()) {
            ad.show();
        }
    }

    @Override
    public boolean isReady() {
        return !ad.isExpired();
    }

    @Override
    public String getSlotId() {
        return slotId;
    }
}
