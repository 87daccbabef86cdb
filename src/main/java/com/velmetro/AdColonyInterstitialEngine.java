/*
 * Adapts an AdColony interstitial request to the engine's InterstitialEngineListener. loadAd
 * builds a new AdColony listener on each call and requests an ad for the flow item's ad unit id,
 * which is used as the zone. It forwards fill, no-fill, open, click and close events to the
 * caller. A filled ad is wrapped in AdcolonyInterstitialAdData, together with the slot and unit
 * id, so the caller can show it later.
 */
package com.velmetro;

import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import mobi.melvono.base.DspType;

@LocalLogTag("AdcolonyInterstitialAdEngine")
public class AdColonyInterstitialEngine extends InterstitialAdEngine {

    public AdColonyInterstitialEngine(Context context, AdConfigBean.SequenceFlowItem item) {
        super(context, item);
    }

    @Override
    protected DspType getDspType() {
        return DspType.ADCOLONY_INTERSTITIAL;
    }

    @Override
    public void loadAd(final String slotId, final InterstitialAdEngine.InterstitialEngineListener listener){

        // Each loadAd call gets its own listener that captures that call's slotId and listener, so
        // overlapping loads for different slots report to their own callers.
        AdColonyInterstitialListener adColonyInterstitialListener = new AdColonyInterstitialListener() {


            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                LocalLog.d("adcolonyInter, onRequestFilled");
                // The unit id is read from the flow item again when the fill arrives, so the ad
                // data carries the same id that was requested at the end of loadAd.
                listener.onLoaded(new AdcolonyInterstitialAdData(ad, slotId, getFlow().getAdUnitId()));
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                LocalLog.d("adcolonyInter, onRequestNotFilled");
                // No-fill only becomes an error string for the caller; nothing here retries,
                // unlike the shared reward listener in AdcolonyRewardAdManager.
                listener.onError("no fill");
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                LocalLog.d("adcolonyInter, onClosed");
                listener.onClosed();
            }

            @Override
            public void onLeftApplication(AdColonyInterstitial ad) {
                super.onLeftApplication(ad);
                // Leaving the application is only logged; the engine listener has no callback for
                // it.
                LocalLog.d("adcolonyInter, onLeftApplication");
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                super.onClicked(ad);
                LocalLog.d("adcolonyInter, onClicked");
                listener.onClicked();
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                super.onOpened(ad);
                LocalLog.d("adcolonyInter, onOpened");
                listener.onOpened();
            }
        };

        // The request is asynchronous, so loadAd returns at once and every outcome arrives through
        // the listener built above.
        AdColony.requestInterstitial(getFlow().getAdUnitId(), adColonyInterstitialListener);
    }

}
