/*
 * Holds the Facebook rewarded-video state shared by every FacebookRewardEngine: the
 * RewardedVideoAd objects keyed by unit id, one listener used by all of them, and the slot and
 * engine of the show in progress. initSdk reads the app key and unit ids from the ad config, marks
 * the manager initialized and starts a load for each unit. The listener turns SDK events into
 * engine callbacks. An impression starts the pending show and opens a session id, completion marks
 * the reward, close reloads the unit and finishes the show, and an error schedules a delayed
 * reload. FacebookRewardEngine.show must set pendingReward before the impression arrives for the
 * show listener to be told.
 */
package com.velmetro;

import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melvono.base.DspType;

@LocalLogTag("FacebookRewardAdManager")
public class FacebookRewardManager extends AdManager {
    private static volatile FacebookRewardManager instance;

    /**
     * Double-checked locking on the volatile field creates the single instance lazily.
     */
    public static FacebookRewardManager getInstance() {
        if (instance == null) {
            synchronized (FacebookRewardManager.class) {
                if (instance == null) {
                    instance = new FacebookRewardManager();
                }
            }
        }
        return instance;
    }
    private String appKey;
    private List<String> unitIds;
    private boolean initialized;
    /**
     * Holds only the object most recently created by preloadAds; every lookup goes through
     * rewardedAds instead.
     */
    public RewardedVideoAd rewardedVideoAd;
    public Pair<String, FacebookRewardEngine> pendingReward;
    private String sessionId;
    private Ad currentAd;
    /**
     * Set on completion and read by the close callback, which resets it together with currentAd
     * when a show is pending.
     */
    private boolean mRewarded = false;
    public RewardedVideoAdListener adListener = new RewardedVideoAdListener() {

        @Override
        public void onAdLoaded(Ad ad) {
            LocalLog.d(" facebookReward onAd Loaded");
            // Only reported here. Readiness is picked up when an engine next calls isReady.
            AdEventReporter.reportRewardLoadedByCallback(DspType.FACEBOOK_REWARD.toString(), ad.getPlacementId());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Remembered so onRewardedVideoClosed can find which unit to reload; without an
            // impression first, currentAd is null.
            currentAd = ad;
            LocalLog.d(" facebookReward onLogging Impression");
            AdEventReporter.reportRewardShowByCallback(DspType.FACEBOOK_REWARD.toString(), ad.getPlacementId());
            // Without a pending show, no onStart is sent and no session id is created for this
            // impression.
            if (pendingReward != null) {
                String sId = pendingReward.first;
                FacebookRewardEngine rewardEngine = pendingReward.second;
                if (rewardEngine.getShowListener() != null) {
                    rewardEngine.getShowListener().onStart(sId);
                }
                // A new session id is made per impression. onAdClicked reuses the latest one, and
                // it is never cleared, so later clicks report the last session.
                sessionId = AdUtils.randomUuid();
                Map<String, String> map = new HashMap<>();
                map.put("platform", "facebook");
                map.put("type", "reward");
                map.put("sessionid", sessionId);
                map.put("action", "ares_med_impression");
                AdInfoReporter.getInstance().setAdInfo(map);
                AdEventReporter.reportRewardShow(sId, DspType.FACEBOOK_REWARD.toString(), ad.getPlacementId(), sessionId);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            LocalLog.d(" facebookReward onRewardedVideo Completed");
            mRewarded = true;
        }

        @Override
        public void onRewardedVideoClosed() {
            LocalLog.d(" facebookReward onRewardedVideo Closed");
            // The closed ad is reloaded at once so the unit is ready for the next show. Without an
            // impression before the close there is no current ad, and nothing is reloaded.
            String id = currentAd != null ? currentAd.getPlacementId() : null;
            RewardedVideoAd videoAd = rewardedAds.get(id);
            if (videoAd != null) {
                AdEventReporter.reportRewardRequest(DspType.FACEBOOK_REWARD.toString(), "close");
                videoAd.loadAd();
            }
            // pendingReward is cleared only when a show listener exists, while the reward flag and
            // current ad are reset whenever a show was pending.
            if (pendingReward != null) {
                String sId = pendingReward.first;
                FacebookRewardEngine rewardEngine = pendingReward.second;
                if (rewardEngine.getShowListener() != null) {
                    rewardEngine.getShowListener().onFinish(sId, mRewarded);
                    AdEventReporter.reportRewardFinish(sId, mRewarded, DspType.FACEBOOK_REWARD.toString(), rewardEngine.getFlow().getAdUnitId());
                    pendingReward = null;
                }
                mRewarded = false;
                currentAd = null;
            }
        }

        @Override
        public void onError(final Ad ad, AdError adError) {
            LocalLog.d(" facebookReward on Error, error:" + adError.getErrorMessage());
            // Defaults for the retry window, passed as min and max to AdUtils.randomDelayInRange.
            int maxDelay = 6;
            int minDelay = 3;
            String sId = pendingReward != null ? pendingReward.first : "-1";
            int flow = pendingReward != null ? pendingReward.second.flowIndex : -1;
            AdEventReporter.reportPlatformError(sId, DspType.FACEBOOK_REWARD.toString(), flow, adError.getErrorMessage(),ad.getPlacementId());
            // The range is chosen by SDK error code: 1000 gives 6..8, 1002 gives 4..7, and 2000 or
            // 2001 give 6..10. 1001 or any other code keeps 3..6.
            switch (adError.getErrorCode()) {
                case 1000:
                    maxDelay = 8;
                    minDelay = 6;
                    break;
                case 1001:
                    maxDelay = 6;
                    minDelay = 3;
                    break;
                case 1002:
                    maxDelay = 7;
                    minDelay = 4;
                    break;
                case 2000:
                    maxDelay = 10;
                    minDelay = 6;
                    break;
                case 2001:
                    maxDelay = 10;
                    minDelay = 6;
                    break;
                default:
                    maxDelay = 6;
                    minDelay = 3;
                    break;
            }
            // The message checks run after the switch and override it, and "connection" is tested
            // last. For example, a code-2000 error whose message holds both words ends at 6..8
            // rather than 6..10.
            if (adError.getErrorMessage().contains("frequently")) {
                maxDelay = 7;
                minDelay = 4;
            }
            if (adError.getErrorMessage().contains("connection")) {
                maxDelay = 8;
                minDelay = 6;
            }
            // The retry is posted to mainHandler. It reloads only if the unit is still cached and
            // has not loaded in the meantime, so an ad that already loaded is not requested again.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The failed ad's placement id is the unit id its object was created with and
                    // stored under.
                    String id = ad.getPlacementId();
                    RewardedVideoAd videoAd = rewardedAds.get(id);
                    if (videoAd != null && !videoAd.isAdLoaded()) {
                        AdEventReporter.reportRewardRequest(DspType.FACEBOOK_REWARD.toString(), "fail");
                        videoAd.loadAd();
                    }
                }
            }, AdUtils.randomDelayInRange(DspType.FACEBOOK_REWARD.toString(), minDelay, maxDelay));

        }

        @Override
        public void onAdClicked(Ad ad) {
            LocalLog.d(" facebookReward onAd Clicked");
            // Clicks are reported only after an impression has created a session id.
            if (!TextUtils.isEmpty(sessionId)) {
                AdInfoReporter.getInstance().reportData("ares_med_click");
                AdEventReporter.reportRewardClicked("not get", DspType.FACEBOOK_REWARD.toString(), sessionId);
            }
        }
    };
    /**
     * Ad unit id mapped to its RewardedVideoAd. Both the engine and preloadAds fill this map.
     */
    public Map<String, RewardedVideoAd> rewardedAds = new HashMap<>();

    /**
     * Fails when there is no config, no dsp infos, or no DspInfo named FACEBOOK_REWARD with a
     * non-empty app id; when several entries match, the last one wins. unitIds is set before those
     * checks, and appKey keeps a value from an earlier call if no entry matches now.
     */
    @Override
    protected boolean loadConfig() {
        boolean loadResult = true;
        AdConfigBean adConfig = AdConfigManager.getConfig();
        if (adConfig == null) {
            loadResult = false;
            LocalLog.w("init facebook Reward failed, reason: no adConfig");
        } else {
            unitIds = adConfig.getAdUnitIds(DspType.FACEBOOK_REWARD);
            List<AdConfigBean.DspInfo> dspInfos = adConfig.getDspInfoList();
            if (dspInfos == null || dspInfos.isEmpty()) {
                loadResult = false;
                LocalLog.w("init Facebook Reward failed, reason: no dspInfo");
            } else {
                for (AdConfigBean.DspInfo info : dspInfos) {
                    if (DspType.FACEBOOK_REWARD.toString().equals(info.getName())) {
                        appKey = info.getAppId();
                    }
                }
                if (TextUtils.isEmpty(appKey)) {
                    LocalLog.w("init Facebook Reward failed, reason: no key");
                    AdEventReporter.reportRewardInitFailed(DspType.FACEBOOK_REWARD.toString(), "no_app_key");
                    loadResult = false;
                }
            }
        }
        return loadResult;
    }

    /**
     * Engines call this whenever they find the manager uninitialized. On failure initialized stays
     * false, so the next engine call retries.
     */
    public void initSdk() {
        LocalLog.d("init facebook Reward start");

        if (loadConfig()) {
            AdEventReporter.reportRewardInit("FACEBOOK");
            LocalLog.d("facebook reward init success");
            initialized = true;
            preloadAds();
        }
    }

    @Override
    protected void preloadAds() {
        for (String unitId : unitIds) {
            rewardedVideoAd = new RewardedVideoAd(getContext(), unitId);
            rewardedVideoAd.setAdListener(getInstance().adListener);
            getInstance().rewardedAds.put(unitId, rewardedVideoAd);
            AdEventReporter.reportRewardRequest(DspType.FACEBOOK_REWARD.toString(), "init");
            rewardedVideoAd.loadAd();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}
