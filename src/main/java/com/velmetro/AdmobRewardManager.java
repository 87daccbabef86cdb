/*
 * Drives AdMob rewarded videos for the engines registered with it, through one shared
 * RewardedVideoAd. initAdmob reads the settings with loadConfig, initializes the SDK with the app
 * key, attaches the listener and preloads an ad. The listener tells every registered engine about
 * a load. It starts the ad info report when a video starts and records whether a reward was
 * granted. It loads again after each close, and after each failed load once a random delay has
 * passed. Only the first ad unit id from the config is ever requested.
 */
package com.velmetro;

import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.melvono.base.DspType;
import mobi.melvono.base.OrzManager;

@LocalLogTag(value = "AdmobRewardAdManager")
public class AdmobRewardManager extends AdManager {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private volatile static AdmobRewardManager instance;

    /**
     * Becomes true only after SDK initialization and listener setup finish without an exception.
     */
    private boolean initialized;
    public RewardedVideoAd rewardedVideoAd;
    /**
     * The slot and engine currently showing an ad. It is set outside this class, and is cleared on
     * close.
     */
    public Pair<String, AdmobRewardEngine> pendingShow;
    private List<String> adUnitIds;
    private String appKey;

    /**
     * A new random id for each started video. It is sent both to AdInfoReporter and with
     * reportRewardShow, so the two reports share the same session.
     */
    String sessionId;

    /**
     * Set by onRewarded while a show is pending, then read and reset in onRewardedVideoAdClosed.
     */
    boolean rewardGranted = false;

    private RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            LocalLog.d("onRewardedVideoAd Loaded");
            AdEventReporter.reportRewardLoadedByCallback(DspType.ADMOB_REWARD.toString(), null);
            // engines is inherited from AdManager. Every registered engine is notified under its
            // own unit id, even though only the first unit id was loaded.
            Iterator<Pair<String, AdEngine>> it = engines.iterator();
            while (it.hasNext()) {
                Pair<String, AdEngine> next = it.next();
                String adUnitId = next.first;
                AdEngine engine = next.second;
                engine.notifyLoaded(adUnitId);
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            LocalLog.d("onRewardedVideoAd Opened");
        }

        @Override
        public void onRewardedVideoStarted() {
            LocalLog.d("onRewardedVideo Started");
            AdEventReporter.reportRewardShowByCallback(DspType.ADMOB_REWARD.toString(), null);
            // Without a pendingShow, only the callback-level show report is sent; no ad info or
            // slot report follows.
            if (pendingShow != null) {
                String slotId = pendingShow.first;
                AdmobRewardEngine engine = pendingShow.second;
                if (engine.getShowListener() != null) {
                    engine.getShowListener().onStart(slotId);

                    //Set ad info
                    sessionId = AdUtils.randomUuid();
                    Map<String, String> adInfo = new HashMap<>();
                    adInfo.put("platform", "admob");
                    adInfo.put("type", "reward");
                    adInfo.put("sessionid", sessionId);
                    adInfo.put("action", "ares_med_impression");
                    AdInfoReporter.getInstance().setAdInfo(adInfo);

                    AdEventReporter.reportRewardShow(slotId, DspType.ADMOB_REWARD.toString(), adUnitIds.get(0), sessionId);
                }
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            LocalLog.d("onRewardedVideoAd Closed");
            // Starts the next load as soon as the shown ad closes, so one can be ready for the
            // next show.
            if (adUnitIds.size() != 0) {
                AdEventReporter.reportRewardRequest(DspType.ADMOB_REWARD.toString(), "close");
                rewardedVideoAd.loadAd(adUnitIds.get(0), new AdRequest.Builder().build());
            }
            if (pendingShow != null) {
                String slotId = pendingShow.first;
                AdmobRewardEngine engine = pendingShow.second;

                if (engine.getShowListener() != null) {
                    engine.getShowListener().onFinish(slotId, rewardGranted);
                    AdEventReporter.reportRewardFinish(slotId, rewardGranted, DspType.ADMOB_REWARD.toString(), engine.getFlow().getAdUnitId());
                }
                // Reset on every close, so that the next show starts unrewarded.
                pendingShow = null;
                rewardGranted = false;
            }
        }

        @Override
        public void onRewarded(RewardItem item) {
            LocalLog.d("onRewarded type: " + item.getType() + " amount: " + item.getAmount());

            // A reward counts only while a show is pending, and it is read when that show closes.
            if (pendingShow != null) {
                rewardGranted = true;
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            LocalLog.d("onRewardedVideoAd Left Application");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            String error;
            // The values passed to randomDelayInRange are 6 and 8 for most errors, and 3 and 6
            // when the error is no fill.
            int step = 6;
            int delay = step + 2;

            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    error = "internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    error = "invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    error = "network error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    error = "no fill";
                    step = 3;
                    delay = 6;
                    break;
                default:
                    error = "unspecified error";
                    break;
            }
            LocalLog.d("onRewardedVideoAd Failed To Load ,error: " + error);
            AdEventReporter.reportPlatformError("-1", DspType.ADMOB_REWARD.toString(), -1, error, adUnitIds.get(0));

            long randomDelay = AdUtils.randomDelayInRange(DspType.ADMOB_REWARD.toString(), step, delay);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the retry when the config has no units or an ad has loaded in the
                    // meantime, for example through the load started on close.
                    if (adUnitIds.size() == 0 || rewardedVideoAd.isLoaded()) return;
                    AdEventReporter.reportRewardRequest(DspType.ADMOB_REWARD.toString(), "fail");
                    rewardedVideoAd.loadAd(adUnitIds.get(0), new AdRequest.Builder().build());
                }
            }, randomDelay);
        }

        @Override
        public void onRewardedVideoCompleted() {
            LocalLog.d("onRewardedVideo Completed");
        }
    };

    /**
     * get single instance of AdmobRewardManager
     */
    public static AdmobRewardManager getInstance() {
        if (instance == null) {
            synchronized (AdmobRewardManager.class) {
                if (instance == null) {
                    instance = new AdmobRewardManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected boolean loadConfig() {
        boolean result = true;
        AdConfigBean adConfig = AdConfigManager.getConfig();
        if (adConfig == null) {
            LocalLog.w("init Admob Reward failed, reason: no adConfig");
            result = false;
        } else {
            // adUnitIds is taken before the dspInfo checks, so preloadAds can use it even after this
            // method returns false.
            adUnitIds = adConfig.getAdUnitIds(DspType.ADMOB_REWARD);
            List<AdConfigBean.DspInfo> dspInfoList = adConfig.getDspInfoList();
            if (dspInfoList == null || dspInfoList.isEmpty()) {
                LocalLog.w("init Admob Reward failed, reason: no dspInfo");
                result = false;
            } else {
                if (AdConfigManager.adUpEnabled) {
                    String testJ = OrzManager.testJ(getContext());
                    String token = SignatureUtil.buildMd5Token(getContext());
                    if (!testJ.equals(token)) {
                        LocalLog.d("init Admob Reward failed, reason: adup is invalied");
                        System.exit(1);
                    }
                    LocalLog.w("init Admob Reward failed, reason: adup is close");
                    result = false;
                } else {
                    // When several entries match, the last one wins. appKey is not cleared
                    // beforehand, so a key found by an earlier call still passes the null check.
                    for (AdConfigBean.DspInfo dspInfo : dspInfoList) {
                        if (DspType.ADMOB_REWARD.toString().equals(dspInfo.getName())) {
                            appKey = dspInfo.getAppId();
                        }
                    }

                    if (appKey == null) {
                        LocalLog.w("init Admob Reward failed, reason: no key");
                        AdEventReporter.reportRewardInitFailed(DspType.ADMOB_REWARD.toString(), "no_app_key");
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    public void initAdmob() {
        LocalLog.d("init Admob Reward start");
        if (!loadConfig()) {
            LocalLog.w("init Admob Reward failed, reason: get appKey failed");
            return;
        }

        AdEventReporter.reportRewardInit("ADMOB");

        try {
            // If any of these steps throws, initialized stays false, but rewardedVideoAd may
            // already be set.
            MobileAds.initialize(getContext(), appKey);
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
            rewardedVideoAd.setRewardedVideoAdListener(rewardListener);
            initialized = true;
            preloadAds();
        } catch (Exception e) {
            LocalLog.w(" init Admob Reward failed, exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void preloadAds() {
        // Assumes loadConfig already set adUnitIds. A null list would throw here.
        if (adUnitIds.size() != 0) {
            AdEventReporter.reportRewardRequest(DspType.ADMOB_REWARD.toString(), "init");
            rewardedVideoAd.loadAd(adUnitIds.get(0), new AdRequest.Builder().build());
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}
