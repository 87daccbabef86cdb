/*
 * Loads one AdMob interstitial per request and relays its lifecycle to an
 * InterstitialEngineListener. loadAd creates a new InterstitialAd bound to the engine's context
 * and the flow's ad unit id, installs the listener, then starts the request. Each callback first
 * calls the base AdListener, then logs and forwards. On success the listener receives
 * AdmobInterstitialData wrapping the same ad, which the caller shows later.
 */
package com.velmetro;

import android.content.Context;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mobi.melvono.base.DspType;

@LocalLogTag(value = "AdmobInterstitialAdEngine")
public class AdmobInterstitialEngine extends InterstitialAdEngine {

    public AdmobInterstitialEngine(Context mContext, AdConfigBean.SequenceFlowItem mFlow) {
        super(mContext,mFlow);
    }

    @Override
    protected DspType getDspType() {
        return DspType.ADMOB_INTERSTITIAL;
    }

    @Override
    public void loadAd(final String slotId, final InterstitialEngineListener listener) {
        // A new instance is made on every call; an ad loaded by an earlier call is not reused
        // here.
        final InterstitialAd interstitialAd = new InterstitialAd(this.context);
        interstitialAd.setAdUnitId(this.getFlow().getAdUnitId());
        LocalLog.d("loadAd start");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onClosed();
                LocalLog.d("AdmobInterstitialAdEngine loadAd listener onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                String adError = "unspecified error";
                // Unlisted error codes fall through and are reported as "unspecified error".
                switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:adError =  "internal error"; break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:adError =  "invalid request"; break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:adError =  "network error"; break;
                case AdRequest.ERROR_CODE_NO_FILL:adError = "no fill"; break;
                }
                LocalLog.d("AdmobInterstitialAdEngine loadAd listener onError adError:"+adError);
                listener.onError(adError);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LocalLog.d("AdmobInterstitialAdEngine loadAd listener onAdOpened");
                listener.onOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                LocalLog.d("AdmobInterstitialAdEngine loadAd listener clicked");
                // Leaving the application is what counts as a click here; opening is reported
                // separately through onOpened.
                listener.onClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LocalLog.d("AdmobInterstitialAdEngine loadAd listener onAdLoaded");
                // The slot id captured from this loadAd call travels with the loaded ad, so
                // overlapping loads keep their own slot ids.
                listener.onLoaded(new AdmobInterstitialData(interstitialAd, slotId,getFlow().getAdUnitId()));
            }
        });

        // Started last, once the listener is in place.
        interstitialAd.loadAd(new AdRequest.Builder().build());

    }


}
