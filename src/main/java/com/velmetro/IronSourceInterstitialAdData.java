/*
 * Wraps a loaded IronSource interstitial so the SDK's global interstitial can be shown and checked
 * through InterstitialAdData.
 */
package com.velmetro;

import com.rendalia.ll.LocalLogTag;
import com.ironsource.mediationsdk.IronSource;

import mobi.melvono.base.DspType;
import mobi.melvono.base.InterstitialAdData;

@LocalLogTag("IronSourceInterstitialAdData")
public class IronSourceInterstitialAdData extends InterstitialAdData {

    public IronSourceInterstitialAdData(String slotId, String placement) {
        // The placement is kept only as the unit id, and show and isReady act on the SDK's global
        // interstitial.
        this.unitId = placement;

        platform = DspType.IRONSOURCE_INTERSTITIAL.toString();
        this.slotId = slotId;
    }

    @Override
    public void show() {
        IronSource.showInterstitial();
    }

    @Override
    public boolean isReady() {
        return IronSource.isInterstitialReady();
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

}
