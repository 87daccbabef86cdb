package com.velmetro;

import android.app.Activity;
import android.content.Context;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;

@LocalLogTag("MoPubInterstitialAdEngine")

public class MoPubInterstitialEngine extends InterstitialAdEngine {

    public MoPubInterstitialEngine(Context context, AdConfigBean.SequenceFlowItem flow) {
        super(context, flow);
    }

    @Override
    protected DspType getDspType() {
        return DspType.MOPUB_INTERSTITIAL;
    }

    @Override
    public void loadAd(final String slotId, final InterstitialEngineListener listener) {
        Activity noDisplayActivity = ComponentHolder.getNoDisplayActivity();
        if (noDisplayActivity == null) {
            listener.onError("load failed,");
            LocalLog.d("loadAd activity is null");
        } else {
            LocalLog.d("loadAd start");
            final MoPubInterstitial interstitial = new MoPubInterstitial(noDisplayActivity, getFlow().getAdUnitId());
            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {
                    LocalLog.d("MoPubInterstitialAdEngine loadAd listener onInterstitialLoaded");
                    if (mopubInterstitial.isReady()) {
                        listener.onLoaded(new MoPubInterstitialAd(mopubInterstitial, slotId, getFlow().getAdUnitId()));
                    } else {
                        LocalLog.d("MoPubInterstitialAdEngine loadAd listener onInterstitialLoaded not ready");
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial mopubInterstitial, MoPubErrorCode errorCode) {
                    String adError;
                    switch (errorCode) {
                        case NO_FILL:
                            adError = "NO_FILL" + errorCode.toString();
                            break;
                        case WARMUP:
                            adError = "INTERNAL_ERROR" + errorCode.toString();
                            break;
                        case SERVER_ERROR:
                            adError = "SERVER_ERROR" + errorCode.toString();
                            break;
                        case INTERNAL_ERROR:
                            adError = "INTERNAL_ERROR" + errorCode.toString();
                            break;
                        case CANCELLED:
                            adError = "INTERNAL_ERROR" + errorCode.toString();
                            break;
                        case NO_CONNECTION:
                            adError = "NETWORK_ERROR" + errorCode.toString();
                            break;
                        case ADAPTER_NOT_FOUND:
                            adError = "INTERNAL_ERROR" + errorCode.toString();
                            break;
                        case ADAPTER_CONFIGURATION_ERROR:
                            adError = "INTERNAL_ERROR" + errorCode.toString();
                            break;
                        case NETWORK_TIMEOUT:
                            adError = "NETWORK_ERROR" + errorCode.toString();
                            break;
                        case NETWORK_NO_FILL:
                            adError = "NO_FILL" + errorCode.toString();
                            break;
                        case NETWORK_INVALID_STATE:
                            adError = "NETWORK_ERROR" + errorCode.toString();
                            break;
                        case MRAID_LOAD_ERROR:
                            adError = "MEDIATION_ERROR" + errorCode.toString();
                            break;
                        case VIDEO_CACHE_ERROR:
                            adError = "MEDIATION_ERROR" + errorCode.toString();
                            break;
                        case VIDEO_DOWNLOAD_ERROR:
                            adError = "MEDIATION_ERROR" + errorCode.toString();
                            break;
                        case VIDEO_NOT_AVAILABLE:
                            adError = "MEDIATION_ERROR" + errorCode.toString();
                            break;
                        case VIDEO_PLAYBACK_ERROR:
                            adError = "MEDIATION_ERROR" + errorCode.toString();
                            break;
                        case REWARDED_CURRENCIES_PARSING_ERROR:
                            adError = "MEDIATION_ERROR" + errorCode.toString();
                            break;
                        case REWARD_NOT_SELECTED:
                            adError = "MEDIATION_ERROR" + errorCode.toString();
                            break;
                        case UNSPECIFIED:
                            adError = "UNSPECIFIED_ERROR" + errorCode.toString();
                            break;
                        default:
                            adError = "UNSPECIFIED_ERROR" + errorCode.toString();
                            break;
                    }
                    LocalLog.d("MoPubInterstitialAdEngine loadAd listener onInterstitialFailed onError adError:" + adError);
                    listener.onError(adError);
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial mopubInterstitial) {
                    LocalLog.d("MoPubInterstitialAdEngine loadAd listener onInterstitialShown");
                    listener.onOpened();
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial mopubInterstitial) {
                    LocalLog.d("MoPubInterstitialAdEngine loadAd listener onInterstitialClicked");
                    listener.onClicked();
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial mopubInterstitial) {
                    LocalLog.d("MoPubInterstitialAdEngine loadAd listener onInterstitialDismissed");
                    listener.onClosed();
                }
            });
            interstitial.load();
        }

    }
}
