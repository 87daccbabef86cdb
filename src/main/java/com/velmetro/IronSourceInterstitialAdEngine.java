package com.velmetro;

import android.content.Context;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;

import mobi.melvono.base.DspType;

/**
 * Interstitial engine whose load goes through IronSource's global interstitial listener.
 */
@LocalLogTag("IronSourceInterstitialAdEngine")
public class IronSourceInterstitialAdEngine extends InterstitialAdEngine {
    public IronSourceInterstitialAdEngine(Context appContext, AdConfigBean.SequenceFlowItem config) {
        super(appContext, config);
    }

    @Override
    protected DspType getDspType() {
        return DspType.IRONSOURCE_INTERSTITIAL;
    }

    @Override
    public void loadAd(final String slotId, final InterstitialEngineListener listener) {
        // A new listener is built on every load and set before loadInterstitial, so the ready and
        // failed callbacks for this load have a receiver.
        com.ironsource.mediationsdk.sdk.InterstitialListener ironSourceListener =
                new com.ironsource.mediationsdk.sdk.InterstitialListener() {
            /**
             * Invoked when Interstitial Ad is ready to be shown after load function was called.
             */
            @Override
            public void onInterstitialAdReady() {
                LocalLog.d("IronSource, onInterstitialAdReady");
                // Each ready callback hands out a new ad data object for this slot, carrying the
                // flow's unit id.
                listener.onLoaded(new IronSourceInterstitialAdData(slotId, getFlow().getAdUnitId()));
            }

            /**
             * invoked when there is no Interstitial Ad available after calling load function.
             *
             * @param error - IronSourceError object which represents the reason of 'loadInterstitial' failure.
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                LocalLog.d("IronSource, onInterstitialAdLoadFailed, " + error.getErrorMessage());
                // Load failures and show failures both go to onError, so the listener cannot tell
                // them apart by method.
                listener.onError(error.getErrorMessage());
            }

            /**
             * Invoked when the Interstitial Ad Unit is opened
             */
            @Override
            public void onInterstitialAdOpened() {
                LocalLog.d("IronSource, onInterstitialAdOpened");
            }

            /**
             * Invoked when the ad is closed and the user is about to return to the application.
             */
            @Override
            public void onInterstitialAdClosed() {
                LocalLog.d("IronSource, onInterstitialAdClosed");
                // Closing is the only callback that reports onClosed.
                listener.onClosed();
            }

            /**
             * Invoked right before the Interstitial screen is about to open.
             */
            @Override
            public void onInterstitialAdShowSucceeded() {
                LocalLog.d("IronSource, onInterstitialAdShowSucceeded");
                // onOpened fires on a successful show; onInterstitialAdOpened only logs.
                listener.onOpened();
            }

            /**
             * Invoked when the interstitial ad failed to show.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                LocalLog.d("IronSource, onInterstitialAdShowFailed");
                listener.onError(error.getErrorMessage());
            }

            /**
             * Invoked when the interstitial ad was clicked.
             */
            @Override
            public void onInterstitialAdClicked() {
                LocalLog.d("IronSource, onInterstitialAdClicked");
                listener.onClicked();
            }
        };
        IronSource.setInterstitialListener(ironSourceListener);
        IronSource.loadInterstitial();
    }
}
