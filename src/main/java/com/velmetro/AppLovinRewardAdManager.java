/*
 * Runs AppLovin rewarded video through one shared manager instance. init reads the app key and
 * zone ids from the ad config, initializes the SDK, creates the incentivized ad object and
 * preloads it. Listeners drive the rest: a load notifies every registered engine or schedules a
 * retry, playback sets rewardGranted, display starts the pending slot's show and its reports, and
 * hide preloads the next ad and finishes the pending slot. pendingAd pairs the slot id with the
 * engine whose show is in progress and is read by the failure, display and hide callbacks.
 */
package com.velmetro;

import android.util.Pair;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;

@LocalLogTag("ApplovinRewardAdManager")
public class AppLovinRewardAdManager extends AdManager {
    /**
     * Slot id and engine of the show in progress; adHidden clears it after telling the engine's
     * show listener.
     */
    public Pair<String, ApplovinRewardAdEngine> pendingAd;
    private static volatile AppLovinRewardAdManager instance;
    private String appKey;
    private List<String> zoneIds;
    private boolean sdkInitialized;
    /**
     * Set by videoPlaybackEnded and read then reset in adHidden, carrying one playback's outcome
     * into the finish callback and report.
     */
    private boolean rewardGranted;
    private String sessionId;
    public AppLovinIncentivizedInterstitial incentivizedAd;
    /**
     * Double-checked locking; the volatile field lets other threads see the fully built instance.
     */
    public static AppLovinRewardAdManager getInstance() {
        if (instance == null) {
            synchronized (AppLovinRewardAdManager.class) {
                if (instance == null) {
                    instance = new AppLovinRewardAdManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected boolean loadConfig() {
        AdConfigBean adConfig = AdConfigManager.getConfig();

        if (adConfig == null) {
            LocalLog.w("init Applovin Reward failed, reason: no adConfig");
            return false;
        }

        // Can be empty when no flow names this platform; the retry and hide paths then skip
        // preloading.
        zoneIds = adConfig.getAdUnitIds(DspType.APPLOVIN_REWARD);

        List<AdConfigBean.DspInfo> dspInfoList = adConfig.getDspInfoList();
        if (dspInfoList == null || dspInfoList.isEmpty()) {
            LocalLog.w("init Applovin Reward failed, reason: no dspInfo");
            return false;
        }

        for (AdConfigBean.DspInfo dspInfo : dspInfoList) {
            if (DspType.APPLOVIN_REWARD.toString().equals(dspInfo.getName())) {
                appKey = dspInfo.getAppId();
            }
        }

        if (appKey == null) {
            LocalLog.w("init Applovin Reward failed, reason: no key");
            AdEventReporter.reportRewardInitFailed(DspType.APPLOVIN_REWARD.toString(), "no_app_key");
            return false;
        }


        return true;
    }

    /**
     * Returns before touching the SDK if loadConfig fails; an exception during setup is logged,
     * and if it comes before the flag is set, sdkInitialized stays false.
     */
    public void init() {
        LocalLog.d("init Applovin Reward start");

        if (!loadConfig()) {
            LocalLog.w("init Applovin Reward failed, reason: get appKey failed");
            return;
        }
        AdEventReporter.reportRewardInit("APPLOVIN");
        try {
            AppLovinSdk.initializeSdk(ComponentHolder.getContext().getApplicationContext());
            // The rewarded ad object must exist before preloadAds, which does nothing while it is
            // null.
            incentivizedAd = AppLovinIncentivizedInterstitial.create(AppLovinSdk.getInstance(getContext()));

            sdkInitialized = true;
            preloadAds();

        } catch (Exception  e) {
            LocalLog.w(" init Applovin sdk failed, exception: " + e.getMessage());
            e.printStackTrace();
        }
    }


    public AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            LocalLog.d("AppLovinAd, adReceived");
            AdEventReporter.reportRewardLoadedByCallback(DspType.APPLOVIN_REWARD.toString(), appLovinAd.getZoneId());
            // Every registered engine is told about the load, each with its own unit id.
            for (Pair<String, AdEngine> info : engines) {
                String adUnitId = info.first;
                AdEngine engine = info.second;
                engine.notifyLoaded(adUnitId);
            }
        }

        @Override
        public void failedToReceiveAd(int error) {
            // Codes not listed keep UNSPECIFIED_ERROR; for example 204 gives NO_FILL and -103
            // gives NO_NETWORK.
            String errorMsg = "UNSPECIFIED_ERROR";
            switch (error) {
                case 204:
                    errorMsg = "NO_FILL";
                    break;
                case -1:
                    errorMsg = "UNSPECIFIED_ERROR";
                    break;
                case -7:
                    errorMsg = "INVALID_ZONE";
                    break;
                case -8:
                    errorMsg = "INVALID_AD_TOKEN";
                    break;
                case -22:
                    errorMsg = "SDK_DISABLED";
                    break;
                case -102:
                    errorMsg = "FETCH_AD_TIMEOUT";
                    break;
                case -103:
                    errorMsg = "NO_NETWORK";
                    break;
                case -800:
                    errorMsg = "INVALID_RESPONSE";
                    break;
                case -900:
                    errorMsg = "INVALID_URL";
                    break;
                default:
                    break;
            }
            LocalLog.d("AppLovinAd, failedToReceiveAd, err: " + errorMsg);

            if (pendingAd != null && pendingAd.second != null) {
                // The error is reported against the pending slot and its engine's flow index,
                // naming the first zone id.
                AdEventReporter.reportPlatformError(pendingAd.first, DspType.APPLOVIN_REWARD.toString(), pendingAd.second.flowIndex, errorMsg, zoneIds.get(0));
            }
                // Retries after a random per-platform delay, but only if zones exist and no ad
                // became ready in the meantime.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (zoneIds.size() != 0 && !incentivizedAd.isAdReadyToDisplay()) {
                            AdEventReporter.reportRewardRequest(DspType.APPLOVIN_REWARD.toString(), "fail");
                            incentivizedAd.preload(adLoadListener);
                        }
                    }
                }, AdUtils.randomDelay(DspType.APPLOVIN_REWARD.toString()));
        }
    };

    /**
     * These callbacks only log; the reward passed to onFinish comes from the playback listener
     * instead.
     */
    public AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
            LocalLog.d("AppLovinAd, userRewardVerified");
        }

        @Override
        public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
            LocalLog.d("AppLovinAd, userOverQuota");
        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
            LocalLog.d("AppLovinAd, userRewardRejected");
        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int responseCode) {
            LocalLog.d("AppLovinAd, validationRequestFailed");
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd ad) {
            LocalLog.d("AppLovinAd, userDeclinedToViewAd");
        }
    };

    public AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            LocalLog.d("AppLovinAd, videoPlaybackBegan");
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            LocalLog.d("AppLovinAd, videoPlaybackEnded, percent: " + percentViewed + " , reward: " + fullyWatched);
            // fullyWatched becomes the reward flag handed to onFinish when the ad is hidden.
            rewardGranted = fullyWatched;
        }
    };

    public AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            LocalLog.d("AppLovinAd, adDisplayed");
            AdEventReporter.reportRewardShowByCallback(DspType.APPLOVIN_REWARD.toString(), null);
            // With no pending show, the display is only reported through the callback report
            // above.
            if (pendingAd != null) {
                String slotId = pendingAd.first;
                ApplovinRewardAdEngine engine = pendingAd.second;
                if (engine.getShowListener() != null) {
                    engine.getShowListener().onStart(slotId);
                }

                // Each display gets a fresh session id, shared by the ad info record and the show
                // report.
                sessionId = AdUtils.randomUuid();
                Map<String, String> info = new HashMap<String, String>();
                info.put("platform", "applovin");
                info.put("type", "reward");
                info.put("sessionid", sessionId);
                info.put("action", "ares_med_impression");
                AdInfoReporter.getInstance().setAdInfo(info);

                AdEventReporter.reportRewardShow(slotId, DspType.APPLOVIN_REWARD.toString(), null, sessionId);
            }
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            LocalLog.d("AppLovinAd, adHidden");
            // The next ad is requested before the current one is finished, so a new load starts
            // while the listener handles onFinish.
            if (zoneIds.size() != 0) {
                AdEventReporter.reportRewardRequest(DspType.APPLOVIN_REWARD.toString(), "close");
                incentivizedAd.preload(adLoadListener);
            }
            if (pendingAd != null) {
                String slotId = pendingAd.first;
                ApplovinRewardAdEngine engine = pendingAd.second;
                // pendingAd is cleared only when a show listener exists, while rewardGranted is
                // reset whenever a show was pending.
                if (engine.getShowListener() != null) {
                    engine.getShowListener().onFinish(slotId, rewardGranted);
                    AdEventReporter.reportRewardFinish(slotId, rewardGranted, DspType.APPLOVIN_REWARD.toString(), engine.getFlow().getAdUnitId());
                    pendingAd = null;
                }
                rewardGranted = false;
            }
        }
    };

    @Override
    protected void preloadAds() {
        if (incentivizedAd != null) {
            AdEventReporter.reportRewardRequest(DspType.APPLOVIN_REWARD.toString(), "init");
            incentivizedAd.preload(getInstance().adLoadListener);
        }
    }

    public boolean isInitialized() {
        return sdkInitialized;
    }
}
