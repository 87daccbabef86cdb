/*
 * Wraps a loaded Heyzap BannerAdView with its slot and unit ids, tagged with the FYBER_BANNER
 * platform.
 */
package com.velmetro;

import android.view.View;

import com.rendalia.ll.LocalLogTag;
import com.heyzap.sdk.ads.BannerAdView;

import mobi.melvono.base.BannerAdData;
import mobi.melvono.base.DspType;

@LocalLogTag("FyberBannerAdData")
public class FyberBannerData extends BannerAdData {
    public FyberBannerData(BannerAdView bannerView, String slotId, String unitId) {
        this.bannerView = bannerView;
        this.slotId = slotId;
        this.unitId = unitId;
        platform = DspType.FYBER_BANNER.toString();
    }
    private BannerAdView bannerView;

    @Override
    public <T extends View> T getAdView() {
        // Unchecked cast: the view type the caller asks for must be compatible with BannerAdView.
        return bannerView != null ? (T) bannerView : null;
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

}
