/*
 * Rewarded-ad engine for AppLovin that works through the shared AppLovinRewardAdManager singleton,
 * which owns the incentivized ad and its listeners. load first checks that the manager is
 * initialized. If it is not, load reports a failure, starts init and requests again after
 * timeoutMillis. If an ad is already ready it reports the load at once; otherwise it requests one.
 * requestAd preloads through the manager and registers this engine so the manager can later call
 * notifyLoaded. show passes the manager's listeners to the ad and records the slot and this engine
 * as pendingAd.
 */
package com.velmetro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.DspType;

@LocalLogTag(value = "ApplovinRewardAdEngine")
public class ApplovinRewardAdEngine extends AdEngine {

    /**
     * Fixed at construction from the flow item, and passed to notifyLoaded when an ad is already
     * ready.
     */
    private String unitId;

    public ApplovinRewardAdEngine(Context context, AdConfigBean.SequenceFlowItem flow, AdLoadListener loadListener, AdShowListener showListener) {
        super(context, flow, loadListener, showListener);
        unitId = getFlow().getAdUnitId();
    }

    @Override
    protected DspType getDspType() {
        return DspType.APPLOVIN_REWARD;
    }

    /**
     * Records slotId as a side effect. If the manager is not initialized, it reports an error to
     * the load listener, starts init and returns false; a null ad also gives false.
     */
    @Override
    public boolean isReady(String slotId) {
        this.slotId = slotId;
        boolean result = false;
        if (!AppLovinRewardAdManager.getInstance().isInitialized()) {
            if (getLoadListener() != null) {
                getLoadListener().onError(slotId, "dsp not init");
            }
            LocalLog.d("OperateAdByEngine" + " flow dsp not init "
                    + " slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flowIndex), " dsp not init "
                    + " dsp name:" + getDspType(), AdAction.ACTION_ISREADY.toString());
            AppLovinRewardAdManager.getInstance().init();
        } else if (AppLovinRewardAdManager.getInstance().incentivizedAd == null) {
            LocalLog.w("facebookRewardAdEngine isReady failed, rewardedVideoAd object is null");
        } else if (AppLovinRewardAdManager.getInstance().incentivizedAd.isAdReadyToDisplay()) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean load(String slotId, int flow) {
        this.slotId = slotId;
        this.flowIndex = flow;
        boolean isReady = false;
        if (!AppLovinRewardAdManager.getInstance().isInitialized()) {
            if (getLoadListener() != null) {
                getLoadListener().onError(slotId, "dsp not init");
            }
            LocalLog.d("OperateAdByEngine" + " flow dsp not init "
                    + " slotId:" + slotId + " flow:" + flow);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flow), " dsp not init "
                    + " dsp name:" + getDspType(), AdAction.ACTION_LOAD.toString());
            AppLovinRewardAdManager.getInstance().init();
            // preload again after a delay while the SDK initializes
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestAd();
                }
            }, timeoutMillis);
        } else if (isReady(slotId)) {
            notifyLoaded(unitId);
            isReady = true;
        } else {
            requestAd();
        }
        return isReady;
    }

    @Override
    public void show(String slotId) {
        this.slotId = slotId;
        if (AppLovinRewardAdManager.getInstance().incentivizedAd == null) {
            LocalLog.w("facebookRewardAdEngine isReady failed, rewardedVideoAd object is null");
        } else {
            AdEventReporter.reportRewardRequestShow(getDspType().toString());
            AppLovinRewardAdManager.getInstance().incentivizedAd.show(getContext(),
                    AppLovinRewardAdManager.getInstance().rewardListener,
                    AppLovinRewardAdManager.getInstance().videoPlaybackListener,
                    AppLovinRewardAdManager.getInstance().adDisplayListener);
            // Lets the manager's show callbacks find the slot and this engine.
            AppLovinRewardAdManager.getInstance().pendingAd = new Pair<>(this.slotId, this);
        }
    }

    @Override
    public void notifyLoaded(String unitId) {
        // Nothing is reported until load, isReady or show has set a slotId.
        if (!TextUtils.isEmpty(slotId) && getLoadListener() != null) {
            getLoadListener().onLoad(slotId);
            AdEventReporter.reportRewardLoaded(slotId, flowIndex, DspType.APPLOVIN_REWARD.toString(), unitId);
        }
    }

    @Override
    public void requestAd() {
        AdEventReporter.reportRewardRequest(DspType.APPLOVIN_REWARD.toString(), "load");
        // Without the ad object there is nothing to preload yet; the engine still waits below for
        // the preload that init starts once it creates the object.
        if (AppLovinRewardAdManager.getInstance().incentivizedAd == null) {
            LocalLog.w("applovinRewardAdEngine requestAd failed, incentivizedAd object is null");
        } else {
            AppLovinRewardAdManager.getInstance().incentivizedAd.preload(AppLovinRewardAdManager.getInstance().adLoadListener);
        }
        // The engine is registered only when it has a load listener; without one, notifyLoaded
        // would report nothing anyway.
        if (getLoadListener() != null) {
            AppLovinRewardAdManager.getInstance().addEngine(getFlow().getAdUnitId(), ApplovinRewardAdEngine.this);
        }
    }
}
