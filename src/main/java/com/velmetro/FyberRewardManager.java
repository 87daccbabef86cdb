/*
 * Bridges Heyzap's static SDK callbacks to the engines of this package. initSdk reads the app key
 * and starts the SDK on the no-display activity. It then registers the rewarded and interstitial
 * status listeners, the incentive result listener and a logging network listener, and only after
 * that marks the manager initialized. Rewarded events route through pendingReward, set by
 * FyberRewardEngine.show, and through the mRewarded flag set by onComplete; availability goes to
 * the engine found by the SDK tag. Interstitial events use two slots: pendingInterstitial for the
 * fetch in progress and interstitialCallback for the ad on screen. Most status callbacks are
 * posted to ComponentHolder.handler before they touch this state.
 */
package com.velmetro;

import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;

import java.util.List;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;

@LocalLogTag("FyberRewardAdManager")
public class FyberRewardManager extends AdManager {
    private static volatile FyberRewardManager instance;

    /**
     * Double-checked locking on the volatile field creates the single instance lazily.
     */
    public static FyberRewardManager getInstance() {
        if (instance == null) {
            synchronized (FyberRewardManager.class) {
                if (instance == null) {
                    instance = new FyberRewardManager();
                }
            }
        }
        return instance;
    }
    private String appKey;
    private boolean initialized;
    private List<String> unitIds;
    public Pair<String, FyberRewardEngine> pendingReward;
    private String sessionId;
    /**
     * Set directly by incentiveListener.onComplete, then read and reset in the posted onHide
     * runnable. A completion must arrive before that runnable runs to count.
     */
    private boolean mRewarded;
    public HeyzapAds.OnStatusListener statusListener = new HeyzapAds.OnStatusListener() {
        @Override
        public void onShow(final String tag) {
            LocalLog.d("fyber reward status, onShow tag:" + tag);
            // Called when the ad is shown to the user.
            ComponentHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Start and session id are produced only when a show listener exists;
                    // notifyShown runs regardless.
                    if (pendingReward != null && pendingReward.second.getShowListener() != null) {
                        pendingReward.second.getShowListener().onStart(pendingReward.first);
                        sessionId = AdUtils.randomUuid();
                        AdEventReporter.reportRewardShow(pendingReward.first, DspType.FYBER_REWARD.toString(), tag, sessionId);
                    }
                    // notifyShown targets the interstitial callback, so a registered interstitial
                    // listener also gets onOpened here.
                    notifyShown(tag);
                }
            });
        }

        @Override
        public void onClick(String tag) {
            LocalLog.d("fyber reward status, onClick tag:" + tag);
            // Called when the ad has been clicked by the user.
            if (!TextUtils.isEmpty(sessionId)) {
                // This callback is not posted to the handler. A click is reported only after an
                // onShow has created a session id, and the last session id is reused.
                AdEventReporter.reportRewardClicked("no", DspType.FYBER_REWARD.toString(), sessionId);
            }
        }

        @Override
        public void onHide(final String tag) {
            LocalLog.d("fyber reward status, onHide tag:" + tag);
            // Called when the user has exited the ad.
            ComponentHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    // onFinish and clearing pendingReward need a show listener; mRewarded is reset
                    // either way.
                    if (pendingReward != null && pendingReward.second.getShowListener() != null) {
                        pendingReward.second.getShowListener().onFinish(pendingReward.first, mRewarded);
                        AdEventReporter.reportRewardFinish(pendingReward.first, mRewarded, DspType.FYBER_REWARD.toString(), tag);
                        pendingReward = null;
                    }
                    mRewarded = false;
                }
            });
        }

        @Override
        public void onFailedToShow(String tag) {
            LocalLog.d("fyber reward status, onShowError tag:" + tag);
            // Called when an ad that was previously downloaded failed to show.
            ComponentHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed show reports an error but leaves pendingReward set until the next
                    // show replaces it.
                    if (pendingReward != null && pendingReward.second.getShowListener() != null) {
                        pendingReward.second.getShowListener().onError(pendingReward.first, "show ad error");
                    }
                }
            });
        }

        @Override
        public void onAvailable(final String tag) {
            LocalLog.d("fyber reward status, onLoadSuccess tag:" + tag);
            // Called when an ad is available to show.
            ComponentHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    // getEngine looks up an engine by the SDK tag. With no match the availability
                    // is dropped; otherwise notifyLoaded receives the tag as the unit id.
                    AdEngine engine = getEngine(tag);
                    if (engine != null) {
                        engine.notifyLoaded(tag);
                    }
                }
            });
        }

        @Override
        public void onFailedToFetch(final String tag) {
            LocalLog.d("fyber reward status, onLoadError tag:" + tag);
            // Called when an ad fails to load.
            ComponentHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    AdEngine engine = getEngine(tag);
                    if (engine != null) {
                        // The error carries the slot and flow index that engine last stored.
                        AdEventReporter.reportPlatformError(engine.slotId,DspType.FYBER_REWARD.toString(),engine.flowIndex,"fyber reward load failed",tag);
                    }
                }
            });
        }

        @Override
        public void onAudioStarted() {
            // Called when ad audio starts.
        }

        @Override
        public void onAudioFinished() {
            // Called when ad audio stops.
        }
    };

    public HeyzapAds.OnIncentiveResultListener incentiveListener = new HeyzapAds.OnIncentiveResultListener() {
        @Override
        public void onComplete(String tag) {
            LocalLog.d("fyber reward status, onFinish (reward) tag:" + tag);
            // Only completion sets the flag; onIncomplete leaves it unchanged.
            mRewarded = true;
        }

        @Override
        public void onIncomplete(String tag) {
            LocalLog.d("fyber reward status, onFinish (no reward) tag:" + tag);
        }
    };


    /**
     * Only logs; initSdk registers it with the SDK.
     */
    HeyzapAds.NetworkCallbackListener networkListener = new HeyzapAds.NetworkCallbackListener() {
        @Override
        public void onNetworkCallback(String tag, String code) {
            LocalLog.d("fyber onNetworkCallback " + tag + " " + code);
        }
    };


    public HeyzapAds.OnStatusListener interstitialListener = new HeyzapAds.OnStatusListener() {
        @Override
        public void onShow(final String tag) {
            LocalLog.d("fyber interstitial status, onShow tag:" + tag);
            // Called when an ad is show to the user
            ComponentHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Interstitial shown, clicked and hidden events go to the callback registered
                    // by FyberInterstitialData.show.
                    notifyShown(tag);
                }
            });
        }

        @Override
        public void onClick(final String tag) {
            LocalLog.d("fyber interstitial status, onClick tag:" + tag);
            // Called when an ad has been clicked by the user
            ComponentHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyClicked(tag);
                }
            });
        }

        @Override
        public void onHide(final String tag) {
            LocalLog.d("fyber interstitial status, onHide tag:" + tag);
            // Called when the user has exited the ad
            ComponentHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDismissed(tag);
                }
            });
        }

        @Override
        public void onFailedToShow(String tag) {
            LocalLog.d("fyber interstitial status, onFailedToShow tag:" + tag);
            // Called when an ad has failed to show
            ComponentHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    // A show failure goes to the showing callback and clears it; the pending fetch
                    // is left as it is.
                    notifyShowError("show error");
                }
            });
        }

        @Override
        public void onAvailable(final String tag) {
            LocalLog.d("fyber interstitial status, onAvailable tag:" + tag);
            // Called when an ad is availble to be shown
            ComponentHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    // A fetch result: the pending load's listener gets onLoaded with the
                    // FyberInterstitialData built in FyberInterstitialEngine.loadAd.
                    notifyFetched(null);
                }
            });
        }

        @Override
        public void onFailedToFetch(final String tag) {
            LocalLog.d("fyber interstitial status, onFailedToFetch tag:" + tag);
            // Called when an ad has failed to load
            ComponentHolder.handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed fetch is passed both to any interstitial being shown and to the
                    // pending load, and clears both slots.
                    notifyShowError("load error");
                    notifyFetched("load error");
                }
            });
        }

        @Override
        public void onAudioStarted() {
            LocalLog.d("fyber interstitial status, onAudioStarted ");
            // Called when an ad starts playing audio/video
        }

        @Override
        public void onAudioFinished() {
            LocalLog.d("fyber interstitial status, onAudioFinished ");
        }
    };

    @Override
    protected boolean loadConfig() {
        // Fails with no config, no dsp infos (reported as no_app_key), or no DspInfo named
        // FYBER_REWARD. Only a null appKey counts as missing, and a key from an earlier call is
        // kept; with several matches the last one wins.
        boolean loadResult = true;
        AdConfigBean adConfig = AdConfigManager.getConfig();
        if (adConfig == null) {
            loadResult = false;
            LocalLog.w("init Fyber Reward Sdk failed, reason: no adConfig");
        } else {
            unitIds = adConfig.getAdUnitIds(DspType.FYBER_REWARD);
            List<AdConfigBean.DspInfo> dspInfos = adConfig.getDspInfoList();
            if (dspInfos == null || dspInfos.isEmpty()) {
                loadResult = false;
                LocalLog.w("init Fyber Reward Sdk failed, reason: no dspInfo");
                AdEventReporter.reportRewardInitFailed(DspType.FYBER_REWARD.toString(), "no_app_key");
            } else {
                for (AdConfigBean.DspInfo info : dspInfos) {
                    if (DspType.FYBER_REWARD.toString().equals(info.getName())) {
                        appKey = info.getAppId();
                    }
                }
                if (appKey == null) {
                    LocalLog.w("init Fyber Reward Sdk failed, reason: no key");
                    loadResult = false;
                }
            }
        }
        return loadResult;
    }

    /**
     * The listeners are registered after HeyzapAds.start, and initialized is set last. So a failed
     * loadConfig, or an exception from any step, leaves the flag false and the next
     * FyberRewardEngine.load retries.
     */
    public void initSdk() {
        LocalLog.d("init Fyber Reward start");
        if (!loadConfig()) {
            LocalLog.w("init Fyber Reward failed, reason: get appKey failed");
        } else {
            AdEventReporter.reportRewardInit(DspType.FYBER_REWARD.toString());
            HeyzapAds.setThirdPartyVerboseLogging(false);
            try {
                HeyzapAds.start(appKey, ComponentHolder.getNoDisplayActivity());
                InterstitialAd.setOnStatusListener(interstitialListener);
                IncentivizedAd.setOnStatusListener(statusListener);
                IncentivizedAd.setOnIncentiveResultListener(incentiveListener);
                HeyzapAds.setNetworkCallbackListener(networkListener);
                initialized = true;
            }catch (Exception e){
                LocalLog.w(" init Fyber sdk failed, exception: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void preloadAds() {
        return;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Listener of the interstitial on screen, set by FyberInterstitialData.show and cleared after
     * close or an error.
     */
    private InterstitialAdEngine.InterstitialEngineListener interstitialCallback = null;
    /** The interstitial that the running fetch loads, and the listener of that load. */
    private Pair<FyberInterstitialData, InterstitialAdEngine.InterstitialEngineListener> pendingInterstitial = null;

    public void setInterstitialCallback(InterstitialAdEngine.InterstitialEngineListener callback) {
        this.interstitialCallback = callback;
    }

    /**
     * Holds one fetch. A second loadAd before the fetch ends replaces the first, whose listener
     * then gets no result from this manager.
     */
    public void setPendingInterstitial(FyberInterstitialData data, InterstitialAdEngine.InterstitialEngineListener callback) {
        this.pendingInterstitial = new Pair<>(data, callback);
    }

    /** Ends the pending load: loaded when error is null, else failed with it. */
    private void notifyFetched(String error) {
        if (pendingInterstitial != null) {
            if (error == null) {
                pendingInterstitial.second.onLoaded(pendingInterstitial.first);
            } else {
                pendingInterstitial.second.onError(error);
            }
        }
        // Cleared even when nothing was pending, so each fetch result is delivered at most once.
        pendingInterstitial = null;
    }

    private void notifyDismissed(String tag) {
        if (interstitialCallback != null) {
            interstitialCallback.onClosed();
        }
        // Cleared after close, so events arriving before the next show registers its listener do
        // not reach this finished one.
        interstitialCallback = null;
    }


    private void notifyShowError(String error) {
        if (interstitialCallback != null) {
            interstitialCallback.onError(error);
        }
        // Cleared after an error too, for the same reason as after close.
        interstitialCallback = null;
    }

    private void notifyClicked(String tag) {
        // Clicks and opens leave the callback in place; only close and errors clear it.
        if (interstitialCallback != null) {
            interstitialCallback.onClicked();
        }
    }

    private void notifyShown(String tag) {
        if (interstitialCallback != null) {
            interstitialCallback.onOpened();
        }
    }
}
