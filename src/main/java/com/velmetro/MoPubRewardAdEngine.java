package com.velmetro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.mopub.mobileads.MoPubRewardedVideos;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.DspType;

public class MoPubRewardAdEngine  extends AdEngine {

    public MoPubRewardAdEngine(Context context, AdConfigBean.SequenceFlowItem flow, AdLoadListener loadListener, AdShowListener showListener) {
        super(context, flow, loadListener, showListener);
    }

    @Override
    protected DspType getDspType() {
        return DspType.MOPUB_REWARD;
    }

    @Override
    public boolean load(String slotId, int flow) {
        this.slotId = slotId;
        this.flowIndex = flow;

        boolean ready = false;
        if (MoPubRewardAdManager.getInstance().isInitialized()) {
            if (isReady(slotId)) {
                notifyLoaded(getFlow().getAdUnitId());
                ready = true;
            } else {
                requestAd();
            }
        } else {
            if (getLoadListener() != null) {
                getLoadListener().onError(slotId, "dsp not init");
            }
            LocalLog.d("OperateAdByEngine flow dsp not init  " + "slotId:" + slotId + " flow:" + flow);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flow), " dsp not init  dsp name:" + getDspType(), AdAction.ACTION_LOAD.toString());

            MoPubRewardAdManager.getInstance().initSdk();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestAd();
                }
            }, timeoutMillis);
        }

        return ready;
    }

    @Override
    public boolean isReady(String slotId) {
        this.slotId = slotId;

        if (MoPubRewardAdManager.getInstance().isInitialized()) {
            return MoPubRewardedVideos.hasRewardedVideo(getFlow().getAdUnitId());
        } else {
            if (getLoadListener() != null) {
                getLoadListener().onError(slotId, "dsp not init");
            }
            LocalLog.d("OperateAdByEngine flow dsp not init  " + "slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flowIndex), " dsp not init  dsp name:" + getDspType(), AdAction.ACTION_ISREADY.toString());
            MoPubRewardAdManager.getInstance().initSdk();
            return false;
        }
    }

    @Override
    public void show(String slotId) {
        this.slotId = slotId;
        String adUnitid = getFlow().getAdUnitId();
        MoPubRewardAdManager.getInstance().pendingShow = new Pair<>(slotId, this);
        AdEventReporter.reportRewardRequestShow(getDspType().toString());
        MoPubRewardedVideos.showRewardedVideo(adUnitid);
    }

    @Override
    public void requestAd() {
        AdEventReporter.reportRewardRequest(DspType.MOPUB_REWARD.toString(), "load");
        MoPubRewardedVideos.loadRewardedVideo(getFlow().getAdUnitId());
        if (getLoadListener() != null) {
            MoPubRewardAdManager.getInstance().addEngine(getFlow().getAdUnitId(), this);
        }
    }

    @Override
    public void notifyLoaded(String unitid) {
        if (TextUtils.isEmpty(slotId)) {
            return;
        }
        if (getLoadListener() != null) {
            getLoadListener().onLoad(slotId);
            AdEventReporter.reportRewardLoaded(slotId, flowIndex, DspType.MOPUB_REWARD.toString(), unitid);
        }
    }
}
