/*
 * Loads one Facebook Audience Network interstitial per loadAd call for the flow's ad unit, and
 * turns the SDK's callbacks into InterstitialEngineListener calls. A successful load hands the
 * listener a FacebookInterstitialData wrapping the same ad object, which is later shown through
 * that wrapper; display, dismissal, clicks and errors are forwarded as they arrive. Errors reach
 * the listener as a readable label followed by the SDK's own message.
 */
package com.velmetro;

import android.content.Context;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import mobi.melvono.base.DspType;

@LocalLogTag("FacebookInterstitialAdEngine")
public class FacebookInterstitialEngine extends InterstitialAdEngine {

    public FacebookInterstitialEngine(Context context, AdConfigBean.SequenceFlowItem flow) {
        super(context, flow);
    }

    @Override
    protected DspType getDspType() {
        return DspType.FACEBOOK_INTERSTITIAL;
    }


    @Override
    public void loadAd(final String slotId, final InterstitialEngineListener listener) {

        // A new ad object is built on each call, so an earlier load is never reused.
        final InterstitialAd interstitialAd = new InterstitialAd(context, getFlow().getAdUnitId());
        LocalLog.d("loadAd start");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                LocalLog.d("FacebookInterstitialAdEngine loadAd listener onInterstitialDisplayed");
                listener.onOpened();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                listener.onClosed();
                LocalLog.d("FacebookInterstitialAdEngine loadAd listener onInterstitialDismissed");
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Each label ends with a space so the SDK message can follow; an unlisted code
                // such as 1003 keeps UNSPECIFIED_ERROR before the message.
                String errorStr = "UNSPECIFIED_ERROR ";
                switch (adError.getErrorCode()) {
                    case 1000:
                        errorStr = "NETWORK_ERROR ";
                        break;
                    case 1001:
                        errorStr = "NO_FILL ";
                        break;
                    case 1002:
                        errorStr = "LOAD_TOO_FREQUENTLY ";
                        break;
                    case 2000:
                        errorStr = "SERVER_ERROR ";
                        break;
                    case 2001:
                        errorStr = "INTERNAL_ERROR ";
                        break;
                    case 3001:
                        errorStr = "MEDIATION_ERROR ";
                        break;
                }
                errorStr = errorStr + adError.getErrorMessage();
                LocalLog.d("FacebookInterstitialAdEngine loadAd listener onError:" + errorStr);
                listener.onError(errorStr);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LocalLog.d("FacebookInterstitialAdEngine loadAd listener onAdLoaded");
                // Wraps the loaded ad with this call's slot id and the flow's ad unit id.
                listener.onLoaded(new FacebookInterstitialData(interstitialAd, slotId, getFlow().getAdUnitId()));
            }

            @Override
            public void onAdClicked(Ad ad) {
                LocalLog.d("FacebookInterstitialAdEngine loadAd listener onAdClicked");
                listener.onClicked();
            }

            // Impressions are only logged; opening reaches the listener through
            // onInterstitialDisplayed.
            @Override
            public void onLoggingImpression(Ad ad) {
                LocalLog.d("FacebookInterstitialAdEngine loadAd listener onLoggingImpression");
            }
        };
        // The listener is attached before loadAd, so every callback from this load reaches it.
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }
}
