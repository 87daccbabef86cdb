/*
 * Loads one Heyzap banner per call. Each call builds a new BannerAdView on ComponentHolder's
 * no-display activity, sized BANNER for the AdMob, Facebook and generic networks, and relays its
 * load, error and click callbacks to the caller's BannerEngineListener. Each relay is posted to
 * ComponentHolder.handler, so the listener runs on that handler's thread.
 */
package com.velmetro;

import android.content.Context;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;

@LocalLogTag("FyberBannerAdEngine")
public class FyberBannerEngine extends BannerAdEngine {
    public FyberBannerEngine(Context context, AdConfigBean.SequenceFlowItem config) {
        super(context, config);
    }

    @Override
    protected DspType getDspType() {
        return DspType.FYBER_BANNER;
    }

    @Override
    public void loadAd(final String slotId, final BannerAdEngine.BannerEngineListener listener) {
        // The engine keeps no reference to the view; once loaded, it is carried by the
        // FyberBannerData handed to the listener.
        BannerAdView bannerAd = new BannerAdView(ComponentHolder.getNoDisplayActivity());
        bannerAd.getBannerOptions().setAdmobBannerSize(HeyzapAds.CreativeSize.BANNER);
        bannerAd.getBannerOptions().setFacebookBannerSize(HeyzapAds.CreativeSize.BANNER);
        bannerAd.getBannerOptions().setGenericBannerSize(HeyzapAds.CreativeSize.BANNER);
        bannerAd.setBannerListener(new HeyzapAds.BannerListener() {
            @Override
            public void onAdError(BannerAdView banner, HeyzapAds.BannerError error) {
                LocalLog.d("FyberBanner, onAdError, error: " + error.toString());
                ComponentHolder.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error.toString());
                    }
                });

            }

            @Override
            public void onAdLoaded(BannerAdView banner) {
                LocalLog.d("FyberBanner, onAdLoaded");
                ComponentHolder.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The unit id is read from the flow config when the load completes, and
                        // the data wraps the banner that just loaded.
                        listener.onLoaded(new FyberBannerData(banner, slotId, getFlow().getAdUnitId()));
                    }
                });
            }

            @Override
            public void onAdClicked(BannerAdView banner) {
                LocalLog.d("FyberBanner, onAdClicked");
                ComponentHolder.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClicked();
                    }
                });
            }
        });
        // The listener is attached before load is called, so it is in place for every callback of
        // this load.
        bannerAd.load();
    }
}
