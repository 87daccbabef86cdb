/*
 * Runs one flow of a rewarded-video sequence on Facebook Audience Network, while
 * FacebookRewardManager holds the SDK objects, the shared listener and the init state. load first
 * checks that the manager is initialized, and starts initialization if it is not. It then reports
 * success at once when the cached RewardedVideoAd for the flow's unit id is already loaded, or
 * asks the SDK to load that ad. show records this engine and slot in the manager's pendingReward
 * so the manager's impression and close callbacks reach this engine's show listener.
 */
package com.velmetro;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.facebook.ads.RewardedVideoAd;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.DspType;

@LocalLogTag("FacebookRewardAdEngine")
public class FacebookRewardEngine extends AdEngine {
    public FacebookRewardEngine(Context context, AdConfigBean.SequenceFlowItem config, AdLoadListener loadListener, AdShowListener showListener) {
        super(context, config, loadListener, showListener);
    }

    @Override
    protected DspType getDspType() {
        return DspType.FACEBOOK_REWARD;
    }

    @Override
    public boolean load(String slotId, int flowIndex) {
        // Returns true only when an ad is already loaded for the flow's unit. The uninitialized
        // branch and the request branch both return false, so a caller learns of a later load only
        // by calling load or isReady again.
        boolean isLoaded = false;
        this.slotId = slotId;
        this.flowIndex = flowIndex;
        if (!FacebookRewardManager.getInstance().isInitialized()) {
            if (getLoadListener() != null) {
                getLoadListener().onError(slotId, "dsp not init");
            }
            LocalLog.d("OperateAdByEngine flow dsp not init  slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flowIndex), " dsp not init  dsp name:" + getDspType(), AdAction.ACTION_LOAD.toString());
            // Initialization runs inline. If the config holds an app key, the manager becomes
            // initialized and preloads every configured unit, yet this call still returns false.
            FacebookRewardManager.getInstance().initSdk();
        } else {
            if (isReady(slotId)) {
                notifyLoaded(getFlow().getAdUnitId());
                isLoaded = true;
            } else {
                requestAd();
            }
        }
        return isLoaded;
    }

    /**
     * Like load, this starts initialization when the manager is not ready and then answers false.
     * The slot id is only stored; readiness is looked up by the flow's unit id, so all slots on
     * one unit share one answer.
     */
    @Override
    public boolean isReady(String slotId) {
        this.slotId = slotId;
        boolean isLoaded = false;
        if (!FacebookRewardManager.getInstance().isInitialized()) {
            LocalLog.d("OperateAdByEngine flow dsp not init  slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flowIndex), " dsp not init  dsp name:" + getDspType(), AdAction.ACTION_ISREADY.toString());
            FacebookRewardManager.getInstance().initSdk();
        } else {
            RewardedVideoAd rewardedVideoAd = FacebookRewardManager.getInstance().rewardedAds.get(getFlow().getAdUnitId());
            if (rewardedVideoAd == null) {
                LocalLog.w("facebookRewardAdEngine isReady failed, rewardedVideoAd object is null");
                isLoaded = false;
            } else {
                isLoaded = rewardedVideoAd.isAdLoaded();
            }
        }
        return isLoaded;
    }

    @Override
    public void show(String slotId) {
        this.slotId = slotId;
        RewardedVideoAd rewardedVideoAd = FacebookRewardManager.getInstance().rewardedAds.get(getFlow().getAdUnitId());
        if (rewardedVideoAd == null) {
            LocalLog.w("facebookRewardAdEngine isReady failed, rewardedVideoAd object is null");
        } else {
            AdEventReporter.reportRewardRequestShow(getDspType().toString());
            rewardedVideoAd.show();
            // Set after show() so the manager's onLoggingImpression and onRewardedVideoClosed can
            // route onStart and onFinish to this engine and slot. Only one show is tracked, and a
            // later show replaces it.
            FacebookRewardManager.getInstance().pendingReward = new Pair<>(slotId, this);
        }
    }

    @Override
    public void requestAd() {
        RewardedVideoAd rewardedVideoAd = FacebookRewardManager.getInstance().rewardedAds.get(getFlow().getAdUnitId());
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd(getContext(), getFlow().getAdUnitId());
            rewardedVideoAd.setAdListener(FacebookRewardManager.getInstance().adListener);
            FacebookRewardManager.getInstance().rewardedAds.put(getFlow().getAdUnitId(), rewardedVideoAd);
        }
        AdEventReporter.reportRewardRequest(DspType.FACEBOOK_REWARD.toString(), "load");
        rewardedVideoAd.loadAd();
    }

    @Override
    public void notifyLoaded(String unitId) {
        // slotId stays empty until load, isReady or show stores one, so a notification before then
        // is dropped.
        if(TextUtils.isEmpty(slotId)){
            return;
        }
        if (getLoadListener() != null) {
            getLoadListener().onLoad(slotId);
            AdEventReporter.reportRewardLoaded(slotId, flowIndex, DspType.FACEBOOK_REWARD.toString(), unitId);
        }
    }
}
