package com.velmetro;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.List;
import java.util.Set;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;

@LocalLogTag("MopubRewardAdManager")
public class MoPubRewardAdManager extends AdManager {
    private volatile static MoPubRewardAdManager instance;
    boolean rewarded = false;
    private List<String> unitIds;
    private String appKey;
    private boolean initialized;
    private String sessionId;

    public Pair<String, MoPubRewardAdEngine> pendingShow;

    public static MoPubRewardAdManager getInstance() {
        if (instance == null) {
            synchronized (MoPubRewardAdManager.class) {
                if (instance == null) {
                    instance = new MoPubRewardAdManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected boolean loadConfig() {
        AdConfigBean adConfigBean = AdConfigManager.getConfig();
        if (adConfigBean == null) {
            LocalLog.w("init Mopub Reward failed, reason: no adConfig");
            return false;
        }
        this.unitIds = adConfigBean.getAdUnitIds(DspType.MOPUB_REWARD);
        List<AdConfigBean.DspInfo> dspInfos = adConfigBean.getDspInfoList();
        if (dspInfos == null || dspInfos.isEmpty()) {
            LocalLog.w("init Mopub Reward failed, reason: no dspInfo");
            return false;
        }
        for (AdConfigBean.DspInfo dspInfo : dspInfos) {
            if (DspType.MOPUB_REWARD.toString().equals(dspInfo.getName())) {
                appKey = dspInfo.getAppId();
            }
        }
        if (appKey == null) {
            LocalLog.w("init Mopub Reward failed, reason: no key");
            return false;
        }
        return true;
    }

    public void initSdk() {
        LocalLog.d("init Mopub Reward start");
        if (!loadConfig()) {
            LocalLog.w("init Mopub Reward failed, reason: get appKey failed");
            return;
        }
        try {
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(appKey).build();
            MoPub.initializeSdk(ComponentHolder.getNoDisplayActivity(), sdkConfiguration, initListener);
        } catch (Exception e) {
            LocalLog.w(" init Mopub Reward failed, exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void preloadAds() {
        for (String id : this.unitIds) {
            AdEventReporter.reportRewardRequest(DspType.MOPUB_REWARD.toString(), "init");
            MoPubRewardedVideos.loadRewardedVideo(id);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    private SdkInitializationListener initListener = new SdkInitializationListener() {
        @Override
        public void onInitializationFinished() {
            LocalLog.d("init mopub Reward success ");
            MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
            preloadAds();
            initialized = true;
        }
    };

    private MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {
        @LocalLogTag("MopubRewardAdManager")
        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            LocalLog.d("onRewardedVideoLoad Success !");
            AdEventReporter.reportRewardLoadedByCallback(DspType.MOPUB_REWARD.toString(), adUnitId);
            AdEngine engine = getEngine(adUnitId);
            if (engine != null) {
                engine.notifyLoaded(adUnitId);
            }
        }

        @LocalLogTag("MopubRewardAdManager")
        @Override
        public void onRewardedVideoLoadFailure(@NonNull final String adUnitId, @NonNull MoPubErrorCode errorCode) {
            LocalLog.d("mopub onRewardedVideoLoad Failure !");
            final AdEngine engine = getEngine(adUnitId);
            if (engine != null) {
                AdEventReporter.reportPlatformError(engine.slotId, DspType.MOPUB_REWARD.toString(), engine.flowIndex, errorCode.toString(), adUnitId);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
                            AdEventReporter.reportRewardRequest(DspType.MOPUB_REWARD.toString(), "fail");
                            engine.requestAd();
                        }
                    }
                }, AdUtils.randomDelay(DspType.MOPUB_REWARD.toString()));
            }
        }

        @LocalLogTag("MopubRewardAdEngine")
        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            LocalLog.d("mopub onRewardedVideo Started !");
            AdEventReporter.reportRewardShowByCallback(DspType.MOPUB_REWARD.toString(), adUnitId);
            if (pendingShow != null && pendingShow.second.getShowListener() != null) {
                pendingShow.second.getShowListener().onStart(pendingShow.first);
                sessionId = AdUtils.randomUuid();
                AdEventReporter.reportRewardShow(pendingShow.first, DspType.MOPUB_REWARD.toString(), adUnitId, sessionId);
            }
        }

        @LocalLogTag("MopubRewardAdEngine")
        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            LocalLog.d("mopub onRewardedVideo Closed !");

            if (pendingShow != null && pendingShow.second.getShowListener() != null) {
                pendingShow.second.getShowListener().onFinish(pendingShow.first, rewarded);
                pendingShow = null;
            }
            rewarded = false;

            AdEngine engine = getEngine(adUnitId);
            if (engine != null) {
                AdEventReporter.reportRewardRequest(DspType.MOPUB_REWARD.toString(), "close");
                engine.requestAd();
            }
        }

        @LocalLogTag("MopubRewardAdEngine")
        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            LocalLog.d("mopub onRewardedVideo PlaybackError !");
            if (pendingShow != null && pendingShow.second.getShowListener() != null) {
                pendingShow.second.getShowListener().onError(pendingShow.first, "show ad error");
            }
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            LocalLog.d("mopub onRewardedVideo Clicked !");
            if (!TextUtils.isEmpty(sessionId)) {
                AdEventReporter.reportRewardClicked("no", DspType.MOPUB_REWARD.toString(), sessionId);
            }
        }

        @LocalLogTag("MopubRewardAdEngine")
        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> ids, @NonNull MoPubReward reward) {
            LocalLog.d("mopub onRewardedVideo  Completed !");
            rewarded = true;
        }
    };
}
