/*
 * A fetched Heyzap interstitial for one slot. Readiness and display go through the SDK's static
 * InterstitialAd, so they are not tied to this object's unit id.
 */
package com.velmetro;

import com.heyzap.sdk.ads.InterstitialAd;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;
import mobi.melvono.base.InterstitialAdData;

public class FyberInterstitialData extends InterstitialAdData {
    private InterstitialAdEngine.InterstitialEngineListener listener;

    public FyberInterstitialData(String slotId, String unitId, InterstitialAdEngine.InterstitialEngineListener listener) {
        this.unitId = unitId;
        this.platform = DspType.FYBER_INTERSTITIAL.toString();
        this.slotId = slotId;
        this.listener = listener;
    }

    @Override
    public void show() {
        // Registered before display so the manager's interstitial status callbacks reach this
        // load's listener; the manager drops it after close or an error.
        FyberRewardManager.getInstance().setInterstitialCallback(listener);
        InterstitialAd.display(ComponentHolder.getNoDisplayActivity());
    }

    @Override
    public boolean isReady() {
        return InterstitialAd.isAvailable();
    }

    @Override
    public String getSlotId() {
        return slotId;
    }
}
