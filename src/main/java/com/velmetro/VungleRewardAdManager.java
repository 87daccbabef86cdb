/*
 * Singleton that sets up the Vungle SDK for rewarded ads. init reads the app key and placement IDs
 * from the ad config and calls Vungle.init. On success it waits 3.5 seconds, then requests every
 * placement. Loaded ads arrive through loadCallback and through the init callback's auto-cache
 * hook; both report the event and notify the engine for that placement. A load error is reported,
 * and the engine requests again after a random delay.
 */
package com.velmetro;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.Vungle;

import java.util.List;

import mobi.melvono.base.DspType;

@LocalLogTag("VungleRewardAdManager")
public class VungleRewardAdManager extends AdManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile VungleRewardAdManager instance;
    /**
     * Set only by the init callbacks; isInitialized asks the SDK instead of reading this field.
     */
    private boolean initialized;
    private String appKey;
    private List<String> placementIds;

    public static VungleRewardAdManager getInstance() {
        if (instance == null) {
            synchronized (VungleRewardAdManager.class) {
                if (instance == null) {
                    instance = new VungleRewardAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Public because preloadAds passes it to Vungle.loadAd through getInstance.
     */
    public LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(final String placementId) {
            LocalLog.d("loadAd- onAdLoad"  + " placementId: " + placementId);
            AdEventReporter.reportRewardLoadedByCallback(DspType.VUNGLE_REWARD.toString(), placementId);
            // When no engine matches the placement, the load is still reported but nobody is
            // notified.
            AdEngine engine = getEngine(placementId);
            if (engine != null) {
                engine.notifyLoaded(placementId);
            }
        }

        @Override
        public void onError(final String placementId, Throwable throwable) {
            LocalLog.w("loadAd- onError" + ", placementId: " + placementId + " , reason:" + throwable.getMessage());
            final AdEngine engine = getEngine(placementId);
            if (engine != null) {
                AdEventReporter.reportPlatformError(engine.slotId, DspType.VUNGLE_REWARD.toString(), engine.flowIndex, throwable.getMessage(), placementId);
                // Each error with a known engine schedules one retry on the main handler, so
                // repeated failures keep retrying, each after its own random delay.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdEventReporter.reportRewardRequest(DspType.VUNGLE_REWARD.toString(), "fail");
                        engine.requestAd();
                    }
                }, AdUtils.randomDelay(DspType.VUNGLE_REWARD.toString()));
            }
        }
    };

    private InitCallback initCallback = new InitCallback() {
        @Override
        public void onSuccess() {
            LocalLog.d("init Vungle Reward success ");
            // Preloading waits 3500 ms after a successful init and runs on the main handler.
            initialized = true;
            mainHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                   preloadAds();
               }
            }, 3500);
        }

        @Override
        public void onError(Throwable throwable) {
            LocalLog.w("init Vungle Reward failed, reason: " + throwable.getMessage());
            initialized = false;
        }

        @Override
        public void onAutoCacheAdAvailable(final String placementId) {
            LocalLog.d("on auto cache ad, " + "placementId: " + placementId);
            AdEventReporter.reportRewardLoadedByCallback(DspType.VUNGLE_REWARD.toString(), placementId);
            AdEngine engine = getEngine(placementId);
            if (engine != null) {
                engine.notifyLoaded(placementId);
            }
        }
    };

    @Override
    protected boolean loadConfig() {
        AdConfigBean config = AdConfigManager.getConfig();
        if (config != null) {
            // Placement IDs are taken even when the app key check below fails.
            placementIds = config.getAdUnitIds(DspType.VUNGLE_REWARD);
            List<AdConfigBean.DspInfo> dspInfos = config.getDspInfoList();
            if (dspInfos != null && !dspInfos.isEmpty()) {
                for (AdConfigBean.DspInfo dspInfo : dspInfos) {
                    // If several entries match, the last one's app id wins; if none match, appKey
                    // keeps whatever an earlier call set.
                    if (DspType.VUNGLE_REWARD.toString().equals(dspInfo.getName())) {
                        appKey = dspInfo.getAppId();
                    }
                }
                if (appKey == null) {
                    LocalLog.w("init Vungle Reward failed, reason: no key");
                    AdEventReporter.reportRewardInitFailed(DspType.VUNGLE_REWARD.toString(), "no_app_key");
                    return false;
                }
            } else {
                LocalLog.w("init Vungle Reward failed, reason: no dspInfo");
                return false;
            }
        } else {
            LocalLog.w("init Vungle Reward failed, reason: no adConfig");
            return false;
        }
        return true;
    }

    public void init() {

        LocalLog.d("init Vungle Reward start");
        // Vungle.init is only called after loadConfig succeeds, so appKey is never null there.
        if (!loadConfig()) {
            LocalLog.w("init Vungle Reward failed, reason: get appKey failed");
        } else {
            // The init event is reported before the SDK call; an exception from Vungle.init is
            // logged and swallowed and leaves initialized unchanged.
            AdEventReporter.reportRewardInit("VUNGLE");
            try {
                Vungle.init(appKey, getContext(), initCallback);
            } catch (Exception e) {
                LocalLog.w(" init Vungle sdk failed, exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void preloadAds() {
        // Relies on placementIds being set by loadConfig; a config with no Vungle unit IDs makes
        // this loop throw or do nothing, depending on what getAdUnitIds returned.
        for (String placementId : placementIds) {
            // One request event is reported per placement before its load call.
            AdEventReporter.reportRewardRequest(DspType.VUNGLE_REWARD.toString(), "init");
            Vungle.loadAd(placementId, VungleRewardAdManager.getInstance().loadCallback);
        }
    }


    public boolean isInitialized() {
        return Vungle.isInitialized();
    }
}
