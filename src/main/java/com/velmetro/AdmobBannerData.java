/*
 * Wraps a loaded AdMob banner view with its slot id, ad unit id and the ADMOB_BANNER platform
 * label, and hands the view back cast to whatever View subtype the caller asks for.
 */
package com.velmetro;

import android.view.View;

import com.google.android.gms.ads.AdView;

import mobi.melvono.base.BannerAdData;
import mobi.melvono.base.DspType;

public class AdmobBannerData extends BannerAdData {
    private AdView adView;

    public AdmobBannerData(AdView adView, String slotId, String adUnitId) {
        this.adView = adView;
        this.slotId = slotId;
        this.unitId = adUnitId;
        this.platform = DspType.ADMOB_BANNER.toString();
    }

    @Override
    public <T extends View> T getAdView() {
        if (adView != null) {
            return (T) adView;
        }

        return null;
    }

    @Override
    public String getSlotId() {
        return this.slotId;
    }
}
