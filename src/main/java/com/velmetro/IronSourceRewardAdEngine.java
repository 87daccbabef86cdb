/*
 * Loads and shows IronSource rewarded video for one flow entry, relying on
 * IronSourceRewardAdManager for SDK setup and callbacks. When video is not available, the engine
 * registers itself with the manager, which calls notifyAdReady once video becomes available. show
 * records the engine as the manager's current ad, so that open, close and reward events reach its
 * show listener.
 */
package com.velmetro;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.ironsource.mediationsdk.IronSource;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.DspType;

public class IronSourceRewardAdEngine extends AdEngine {

    public IronSourceRewardAdEngine(Context context, AdConfigBean.SequenceFlowItem flow, AdLoadListener loadListener, AdShowListener showListener) {
        super(context, flow, loadListener, showListener);
    }

    @Override
    protected DspType getDspType() {
        return DspType.IRONSOURCE_REWARD;
    }

    @Override
    public boolean load(String slotId, int flow) {

        boolean isReady = false;
        this.slotId = slotId;
        this.flowIndex = flow;

        if (!IronSourceRewardAdManager.getInstance().isInitialized()) {
            if (getLoadListener() != null) {
                getLoadListener().onError(slotId, "dsp not init");
            }
            LocalLog.d("OperateAdByEngine flow dsp not init " + " slotId:" + slotId + " flow:" + flow);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flow), " dsp not init " + " dsp name:" + getDspType(), AdAction.ACTION_LOAD.toString());
            // Init is started after the error is reported, so a later load can succeed once the
            // SDK is up.
            IronSourceRewardAdManager.getInstance().initSdk();
        } else {

            if (isReady(slotId)) {
                isReady = true;
                notifyLoaded(getFlow().getAdUnitId());
            } else {
                requestAd();
            }

        }

        return isReady;

    }

    @Override
    public void requestAd() {
    }

    @Override
    public boolean isReady(String slotId) {

        boolean isReady = false;

        // Stores slotId so that a later notifyAdReady reports for this slot.
        this.slotId = slotId;

        if (!IronSourceRewardAdManager.getInstance().isInitialized()) {
            if (getLoadListener() != null) {
                getLoadListener().onError(slotId, "dsp not init");
            }
            LocalLog.d("OperateAdByEngine flow dsp not init " + " slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flowIndex), " dsp not init " + " dsp name:" + getDspType(), AdAction.ACTION_ISREADY.toString());
            IronSourceRewardAdManager.getInstance().initSdk();
        } else {

            if (IronSource.isRewardedVideoAvailable()) {
                isReady = true;
            } else if (getLoadListener() != null) {
                // Registers under its unit id so that the manager's availability callback can
                // notify it, but only when a load listener exists to receive that.
                IronSourceRewardAdManager.getInstance().addEngine(getFlow().getAdUnitId(), this);
            }
        }

        return isReady;
    }

    @Override
    public void show(String slotId) {
        this.slotId = slotId;
        // Must be set before showRewardedVideo so that the manager's callbacks can find this
        // engine and slot.
        IronSourceRewardAdManager.getInstance().currentAd = new Pair<String, IronSourceRewardAdEngine>(slotId, this);
        AdEventReporter.reportRewardRequestShow(getDspType().toString());
        IronSource.showRewardedVideo(getFlow().getAdUnitId());

    }

    @Override
    public void notifyLoaded(String unitId) {
        // Does nothing when no slot has been set or no load listener is attached.
        if (!TextUtils.isEmpty(slotId) && getLoadListener() != null) {
            getLoadListener().onLoad(slotId);
            AdEventReporter.reportRewardLoaded(slotId, flowIndex, getDspType().toString(), unitId);
        }
    }

    public void notifyAdReady() {
        if (!TextUtils.isEmpty(slotId) && getLoadListener() != null) {
            getLoadListener().onLoad(slotId);
            AdEventReporter.reportRewardLoaded(slotId, flowIndex, getDspType().toString(), getFlow().getAdUnitId());
        }
    }
}
