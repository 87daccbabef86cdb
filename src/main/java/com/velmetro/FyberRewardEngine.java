/*
 * Runs one flow of a rewarded sequence on Heyzap, with FyberRewardManager holding the init state
 * and the SDK listeners. If the manager is not ready, load fails with "dsp not init" and starts
 * initialization. Otherwise it reports success at once when IncentivizedAd has an ad. Later
 * availability reaches notifyLoaded through the manager's onAvailable callback. show stores this
 * engine in the manager's pendingReward so the show-status callbacks find it.
 */
package com.velmetro;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.heyzap.sdk.ads.IncentivizedAd;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;

/**
 * Rewarded engine for Heyzap. Loading is driven by the SDK itself, so readiness is global and
 * requestAd does nothing.
 */
@LocalLogTag("FyberRewardAdEngine")
public class FyberRewardEngine extends AdEngine {
    public static String tag = "default";

    public FyberRewardEngine(Context context, AdConfigBean.SequenceFlowItem config, AdLoadListener loadListener, AdShowListener showListener) {
        super(context, config, loadListener, showListener);
    }

    @Override
    protected DspType getDspType() {
        return DspType.FYBER_REWARD;
    }

    @Override
    public boolean load(String slotId, int flowIndex) {
        boolean isLoaded = false;
        this.slotId = slotId;
        this.flowIndex = flowIndex;
        // When uninitialized, the load listener gets an error and the call returns false, even if
        // initSdk succeeds inline.
        if (!FyberRewardManager.getInstance().isInitialized()) {
            if (getLoadListener() != null) {
                getLoadListener().onError(slotId, "dsp not init");
            }
            LocalLog.d("OperateAdByEngine flow dsp not init  slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flowIndex), " dsp not init  dsp name:" + getDspType(), AdAction.ACTION_LOAD.toString());
            FyberRewardManager.getInstance().initSdk();
        } else {
            // isReady ignores the slot for its check; any available incentivized ad counts.
            if (isReady(slotId)) {
                notifyLoaded(getFlow().getAdUnitId());
                isLoaded = true;
            } else {
                requestAd();
            }
        }
        return isLoaded;
    }

    @Override
    public boolean isReady(String slotId) {
        this.slotId = slotId;
        boolean isLoaded = false;
        if (IncentivizedAd.isAvailable()) {
            isLoaded = true;
        } else {
            isLoaded = false;
        }
        return isLoaded;

    }

    @Override
    public void show(String slotId) {
        this.slotId = slotId;
        // Stored before the activity check, so it is set even when the show fails at once; a later
        // show replaces it.
        FyberRewardManager.getInstance().pendingReward = new Pair<>(slotId, this);
        Activity activity = ComponentHolder.getNoDisplayActivity();
        if (activity == null) {
            LocalLog.w("Fyber show RewardAd failed, reason: activity(context) is null");
            if (getShowListener() != null) {
                getShowListener().onError(slotId, "activity is null");
            }
        } else {
            AdEventReporter.reportRewardRequestShow(getDspType().toString());
            IncentivizedAd.display(activity);
        }
    }

    @Override
    public void requestAd() {
        return;
    }

    @Override
    public void notifyLoaded(String unitId) {
        // The manager also calls this with the SDK tag as the unit id; it is dropped while no slot
        // has been stored.
        if(TextUtils.isEmpty(slotId)){
            return;
        }
        if (getLoadListener() != null) {
            getLoadListener().onLoad(slotId);
            AdEventReporter.reportRewardLoaded(slotId, flowIndex, DspType.FYBER_REWARD.toString(), unitId);
        }
    }
}
