/*
 * Loads AppLovin interstitials for one sequence flow item and forwards their events to an
 * InterstitialEngineListener. loadAd asks the AppLovin ad service for the next interstitial. On
 * success it creates a dialog, attaches the shared display and click listeners, and hands the
 * dialog wrapped in ApplovinInterstitialAdData to the caller's listener. On failure it turns the
 * numeric error code into a name. Open, close and click events all go to the listener saved by the
 * latest loadAd call.
 */
package com.velmetro;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import mobi.melvono.base.DspType;

@LocalLogTag(value = "ApplovinInterstitialAdEngine")
public class ApplovinInterstitialAdEngine extends InterstitialAdEngine {

    /**
     * Replaced on each loadAd call. Events from a dialog created by an earlier load therefore also
     * reach the newest listener.
     */
    private InterstitialEngineListener listener;

    private AppLovinInterstitialAdDialog interstitialAd;
    private AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            LocalLog.d("applovin interstitial ad, adDisplayed");
            listener.onOpened();

        }

        @Override
        public void adHidden(AppLovinAd ad) {
            LocalLog.d("applovin interstitial ad, adHidden");
            listener.onClosed();
        }
    };

    private AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            LocalLog.d("applovin interstitial ad, adClicked");
            listener.onClicked();
        }
    };

    public ApplovinInterstitialAdEngine(Context context, AdConfigBean.SequenceFlowItem flowItem) {
        super(context, flowItem);
    }

    @Override
    protected DspType getDspType() {
        return DspType.APPLOVIN_INTERSTITIAL;
    }

    @Override
    public void loadAd(final String slotId, final InterstitialEngineListener listener) {
        this.listener = listener;
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                LocalLog.d("applovin interstitial ad, adReceived");
                // A fresh dialog is made for each received ad. The received ad object itself is
                // not kept; the wrapper holds only the dialog.
                interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getContext()), getContext());

                interstitialAd.setAdClickListener(clickListener);
                interstitialAd.setAdDisplayListener(displayListener);
                listener.onLoaded(new ApplovinInterstitialAdData(interstitialAd, slotId, getFlow().getAdUnitId()));
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                LocalLog.d("applovin interstitial ad, adReceived");
                String errorMsg = "UNSPECIFIED_ERROR";
                // Codes outside the cases keep the default name. For example, 204 becomes NO_FILL,
                // while an unlisted code such as -2 stays UNSPECIFIED_ERROR.
                switch (errorCode) {
                    case -900:
                        errorMsg = "INVALID_URL";
                        break;
                    case -800:
                        errorMsg = "INVALID_RESPONSE";
                        break;
                    case -103:
                        errorMsg = "NO_NETWORK";
                        break;
                    case -102:
                        errorMsg = "FETCH_AD_TIMEOUT";
                        break;
                    case -22:
                        errorMsg = "SDK_DISABLED";
                        break;
                    case -8:
                        errorMsg = "INVALID_AD_TOKEN";
                        break;
                    case -7:
                        errorMsg = "INVALID_ZONE";
                        break;
                    case -1:
                        errorMsg = "UNSPECIFIED_ERROR";
                        break;
                    case 204:
                        errorMsg = "NO_FILL";
                        break;
                }

                listener.onError(errorMsg);
            }
        });
    }
}
