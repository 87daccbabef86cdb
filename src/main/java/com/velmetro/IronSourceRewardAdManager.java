/*
 * Sets up the IronSource SDK for rewarded video and routes its single global listener back to the
 * engine being shown. Engines add themselves to the inherited engines list while waiting, and they
 * set currentAd before showing. SDK callbacks then post work to mainHandler, which reads
 * currentAd, the rewarded flag and sessionId. rewarded is set when the reward arrives and read
 * when the ad closes, while sessionId is created on open and used for click reports.
 */
package com.velmetro;

import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Iterator;
import java.util.List;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;

@LocalLogTag("IronSourceRewardAdManager")
public class IronSourceRewardAdManager extends AdManager {

    private static volatile IronSourceRewardAdManager instance;
    /**
     * Becomes true only when IronSource.init returns without throwing.
     */
    private boolean initialized;
    private String appKey;
    private List<String> adUnitIds;

    /**
     * Set by the SDK's reward callback and cleared after a close or a show failure.
     */
    private boolean rewarded;

    /**
     * Created when an ad opens, and clicks are reported only once one exists.
     */
    private String sessionId;

    /**
     * Slot id and engine of the ad being shown, set by the engine just before showing.
     */
    public Pair<String, IronSourceRewardAdEngine> currentAd;

    private LogListener logListener = new LogListener() {
        @Override
        public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String message, int logLevel) {
            LocalLog.d("tag: " + ironSourceTag.name() + " , msg: " + message + " , i: " + logLevel);
        }
    };

    private RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @LocalLogTag("IronSourceRewardAdManager")
        @Override
        public void onRewardedVideoAdOpened() {
            LocalLog.d("onRewardedVideoAd Opened");

            AdEventReporter.reportRewardShowByCallback(DspType.IRONSOURCE_REWARD.toString(), null);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reported only when the showing engine has a show listener. The engine then
                    // leaves the waiting list, so it is not told of later availability.
                    if (currentAd != null && currentAd.second.getShowListener() != null) {
                        currentAd.second.getShowListener().onStart(currentAd.first);
                        sessionId = AdUtils.randomUuid();

                        AdEventReporter.reportRewardShow(currentAd.first, DspType.IRONSOURCE_REWARD.toString(), currentAd.second.getFlow().getAdUnitId(), sessionId);
                        removeEngine(currentAd.second.getFlow().getAdUnitId());
                    }
                }
            });
        }

        @LocalLogTag("IronSourceRewardAdManager")
        @Override
        public void onRewardedVideoAdClosed() {
            LocalLog.d("onRewardedVideoAd Closed");

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (currentAd != null && currentAd.second.getShowListener() != null) {
                        // The rewarded flag tells the listener whether the reward callback arrived
                        // before the close: for example, open, rewarded, close gives true.
                        currentAd.second.getShowListener().onFinish(currentAd.first, rewarded);
                        AdEventReporter.reportRewardFinish(currentAd.first, rewarded, DspType.IRONSOURCE_REWARD.toString(), currentAd.second.getFlow().getAdUnitId());
                    }
                    // Reset on every close, so that the next show starts unrewarded.
                    currentAd = null;
                    rewarded = false;
                }
            });
        }

        @LocalLogTag("IronSourceRewardAdManager")
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            LocalLog.d("onRewardedVideo Availability Changed, availability: " + available);

            // Unavailability is only logged. When video becomes available, every waiting engine is
            // told on the main thread.
            if (available) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Iterator<Pair<String, AdEngine>> iterator = engines.iterator(); iterator.hasNext();) {
                            Pair<String, AdEngine> engine = iterator.next();
                            ((IronSourceRewardAdEngine) engine.second).notifyAdReady();
                        }
                    }
                });

                AdEventReporter.reportRewardLoadedByCallback(DspType.IRONSOURCE_REWARD.toString(), null);
            }


        }

        @LocalLogTag("IronSourceRewardAdManager")
        @Override
        public void onRewardedVideoAdStarted() {
            LocalLog.d("onRewardedVideoAd Started");
        }

        @LocalLogTag("IronSourceRewardAdManager")
        @Override
        public void onRewardedVideoAdEnded() {
            LocalLog.d("onRewardedVideoAd Ended");
        }

        @LocalLogTag("IronSourceRewardAdManager")
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            LocalLog.d("onRewardedVideoAd Rewarded, " + placement.toString());
            // Set on the callback thread rather than posted, and the close handler reads it.
            rewarded = true;
        }

        @LocalLogTag("IronSourceRewardAdManager")
        @Override
        public void onRewardedVideoAdShowFailed(final IronSourceError error) {
            LocalLog.d("onRewardedVideoAd Show Failed, error: " + error.toString());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // State is cleared only when a show listener was there to be told of the
                    // error.
                    if (currentAd != null && currentAd.second.getShowListener() != null) {
                        currentAd.second.getShowListener().onError(currentAd.first, error.getErrorMessage());
                        currentAd = null;
                        rewarded = false;
                    }
                }
            });
        }

        @LocalLogTag("IronSourceRewardAdManager")
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            LocalLog.d("onRewardedVideoAd Clicked");
            // A click before any ad has opened has no session and is not reported.
            if (!TextUtils.isEmpty(sessionId)) {
                AdEventReporter.reportRewardClicked("no", DspType.IRONSOURCE_REWARD.toString(), sessionId);
            }
        }
    };

    public static IronSourceRewardAdManager getInstance() {

        if (instance == null) {
            synchronized (IronSourceRewardAdManager.class) {
                if (instance == null) {
                    instance = new IronSourceRewardAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Succeeds only with a config, a non-empty DSP list and an app key. Unit ids are read before
     * the DSP check, so they are set even when that check then fails.
     */
    @Override
    protected boolean loadConfig() {
        AdConfigBean bean = AdConfigManager.getConfig();

        if (bean == null) {
            LocalLog.w("init IronSource Reward failed, reason: no adConfig");
            return false;
        }

        adUnitIds = bean.getAdUnitIds(DspType.IRONSOURCE_REWARD);

        List<AdConfigBean.DspInfo> dspInfos = bean.getDspInfoList();

        if (dspInfos == null || dspInfos.isEmpty()) {
            LocalLog.w("init IronSource Reward failed, reason: no dspInfo");
            return false;
        }

        // When several entries match, the last one's app id wins.
        for (AdConfigBean.DspInfo dspInfo : dspInfos) {
            if (DspType.IRONSOURCE_REWARD.toString().equals(dspInfo.getName())) {
                appKey = dspInfo.getAppId();
            }
        }

        if (appKey == null) {
            LocalLog.w("init IronSource Reward failed, reason: no key");
            AdEventReporter.reportRewardInitFailed(DspType.IRONSOURCE_REWARD.toString(), "no_app_key");
            return false;
        } else {
            return true;
        }
    }

    public void initSdk() {
        LocalLog.d("init IronSource Reward start");
        if (!loadConfig()) {
            LocalLog.w("init IronSource Reward failed, reason: get appKey failed");
            return;
        }
        AdEventReporter.reportRewardInit("IRONSOURCE");
        // Listeners are registered before IronSource.init, and init covers both the rewarded video
        // and the interstitial units.
        try {

            // set log
            IronSource.setLogListener(logListener);
            // set reward listener
            IronSource.setRewardedVideoListener(rewardedVideoListener);
            // init sdk
            IronSource.init(ComponentHolder.getNoDisplayActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
            initialized = true;

        } catch (Exception e) {
            // A failed init leaves initialized false, so engines keep reporting dsp not init and
            // calling initSdk again.
            initialized = false;
            LocalLog.w(" init IronSource sdk failed, exception: " + e.getMessage());
            AdEventReporter.reportRewardInitFailed(DspType.IRONSOURCE_REWARD.toString(), "exception");
            e.printStackTrace();
        }
    }

    @Override
    protected void preloadAds() {

    }

    /**
     * The reward engine checks this before every load and readiness check.
     */
    public boolean isInitialized() {
        return initialized;
    }
}
