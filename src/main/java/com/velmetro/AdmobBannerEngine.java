/*
 * Builds an AdMob banner for one load request and turns its SDK callbacks into
 * BannerEngineListener calls. loadAd creates a fresh AdView on each call and sets the standard
 * banner size and the flow's ad unit id. It attaches the listener and only then starts the
 * request, so every callback is wired before results can arrive.
 */
package com.velmetro;

import android.content.Context;

import com.rendalia.ll.LocalLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mobi.melvono.base.DspType;

public class AdmobBannerEngine extends BannerAdEngine {

    public AdmobBannerEngine(Context mContext, AdConfigBean.SequenceFlowItem mFlow) {
        super(mContext, mFlow);
    }

    @Override
    protected DspType getDspType() {
        return DspType.ADMOB_BANNER;
    }

    @Override
    public void loadAd(final String slotId, final BannerEngineListener listener) {
        final AdView adView = new AdView(this.getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(this.getFlow().getAdUnitId());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LocalLog.d("AdmobBannerEngine onAdLoaded");
                // The same AdView instance is wrapped, so the caller displays exactly the view
                // that finished loading.
                listener.onLoaded(new AdmobBannerData(adView, slotId, getFlow().getAdUnitId()));
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String adError = "unspecified error";
                // Known SDK error codes map to readable text; any other code keeps "unspecified
                // error" and still reaches onError.
                switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:adError =  "internal error"; break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:adError =  "invalid request"; break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:adError =  "network error"; break;
                case AdRequest.ERROR_CODE_NO_FILL:adError = "no fill"; break;
                }
                listener.onError(adError);
            }

            @Override
            public void onAdOpened() {
                LocalLog.d("AdmobBannerEngine onAdOpened");
                // Opening the ad is reported as a click, while onAdClicked and onAdLeftApplication
                // only log.
                listener.onClicked();
            }

            @Override
            public void onAdLeftApplication() {
                LocalLog.d("AdmobBannerEngine onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                LocalLog.d("AdmobBannerEngine onAdClosed");
                listener.onClosed();
            }

            @Override
            public void onAdClicked() {
                LocalLog.d("AdmobBannerEngine onAdClicked");
            }
        });

        adView.loadAd(new AdRequest.Builder().build());
    }

}
