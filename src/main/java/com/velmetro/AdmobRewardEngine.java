/*
 * Drives AdMob rewarded video through the shared AdmobRewardManager instead of an ad object of its
 * own. load first checks that the SDK is initialized; if not, it reports the failure, starts
 * initialization and retries later, otherwise it reports a cached ad at once or requests a new
 * one. requestAd registers the engine with the manager by ad unit id, and show records it as the
 * manager's pendingShow. The slotId and flowIndex set by load are reused by later reports.
 */
package com.velmetro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.google.android.gms.ads.AdRequest;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.DspType;

@LocalLogTag(value = "AdmobRewardAdEngine")
public class AdmobRewardEngine extends AdEngine {

    public AdmobRewardEngine(Context context, AdConfigBean.SequenceFlowItem flow, AdLoadListener mAdLoadListener, AdShowListener mAdShowListener) {
        super(context,flow,mAdLoadListener,mAdShowListener);
    }

    @Override
    protected DspType getDspType() {
        return DspType.ADMOB_REWARD;
    }

    @Override
    public boolean load(String slotId, int position) {
        // Returns true only when a loaded ad was already available; a started request or a pending
        // initialization both return false, and the outcome arrives through the load listener.
        boolean load = false;
        this.slotId = slotId;
        this.flowIndex = position;
        // 检查dsp sdk是否初始化成功，没有成功先初始化sdk
        if (!AdmobRewardManager.getInstance().isInitialized()) {
            if (getLoadListener() != null) {
                getLoadListener().onError(slotId, "dsp not init");
            }
            LocalLog.d("OperateAdByEngine flow dsp not init  slotId:"+slotId+" flow:"+position);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(position), " dsp not init  dsp name:" + getDspType(), AdAction.ACTION_LOAD.toString());
            // Initialization is started but not awaited; the error has already reached the
            // listener before the delayed retry runs.
            AdmobRewardManager.getInstance().initAdmob();
            // 需要过一段时间将广告拉取和判断是否有广告的操作
            // The retry runs on the main thread 3500 ms later without checking again that
            // initialization finished.
            new Handler(Looper.getMainLooper()).postDelayed( new Runnable() {
                @Override
                public void run() {
                    requestAd();
                }
            },timeoutMillis);
        } else {
            // 检查  要载入的缓存广告是否已经可用
            final boolean isReady = isReady(slotId);
            // A cached ad counts as a successful load at once, with no new request.
            if (isReady) {
                notifyLoaded(getFlow().getAdUnitId());
                load = true;
            } else {
                // 尝试载入广告
                requestAd();
            }
        }
        return load;
    }

    @Override
    public boolean isReady(String slotId) {
        boolean ready = false;
        this.slotId = slotId;
        // Returns false while the SDK is uninitialized and starts initialization as a side effect
        // of the check.
        if (!AdmobRewardManager.getInstance().isInitialized()) {
            LocalLog.d("OperateAdByEngine flow dsp not init  slotId:"+slotId+" flow:"+flowIndex);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flowIndex), " dsp not init  dsp name:" + getDspType(), AdAction.ACTION_ISREADY.toString());
            AdmobRewardManager.getInstance().initAdmob();
        } else if(AdmobRewardManager.getInstance().rewardedVideoAd == null) {
            LocalLog.w("admobRewardAdEngine isReady failed, rewardedVideoAd object is null");
        } else {
            // Readiness is the shared ad's loaded state, so it is the same whatever slot id is
            // passed.
            ready = AdmobRewardManager.getInstance().rewardedVideoAd.isLoaded();
        }
        return ready;
    }

    @Override
    public void show(String slotId) {
        this.slotId = slotId;
        if(AdmobRewardManager.getInstance().rewardedVideoAd == null){
            LocalLog.w("admobRewardAdEngine showAd failed, rewardedVideoAd object is null");
        }else{
            AdEventReporter.reportRewardRequestShow(getDspType().toString());
            AdmobRewardManager.getInstance().rewardedVideoAd.show();
            // Stores the slot id and this engine on the shared manager, replacing any earlier
            // pending pair.
            AdmobRewardManager.getInstance().pendingShow = new Pair<>(slotId, this);
        }
    }

    @Override
    public void requestAd() {
        AdEventReporter.reportRewardRequest(DspType.ADMOB_REWARD.toString(), "load");
        // Assumes the shared rewardedVideoAd is not null; unlike isReady and show this path does
        // not check it.
        AdmobRewardManager.getInstance().rewardedVideoAd.loadAd(getFlow().getAdUnitId(), new AdRequest.Builder().build());
        // Only engines with a load listener are registered under the flow's ad unit id; without
        // one the request still runs but this engine is not added.
        if (getLoadListener() != null) {
            AdmobRewardManager.getInstance().addEngine(getFlow().getAdUnitId(),this);
        }
    }

    @Override
    public void notifyLoaded(String adUnitId) {
        // Nothing is reported until a slot id has been set by load, isReady or show.
        if (!TextUtils.isEmpty(slotId)) {
            if (getLoadListener() != null) {
                getLoadListener().onLoad(slotId);
                AdEventReporter.reportRewardLoaded(slotId, flowIndex, DspType.ADMOB_REWARD.toString(), adUnitId);
            }
        }
    }

}
