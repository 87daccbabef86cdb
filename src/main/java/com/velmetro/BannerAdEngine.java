/*
 * Base for one banner network adapter. It keeps the context and the flow entry it was built for,
 * and subclasses implement loadAd and report through BannerEngineListener. BannerAdController
 * moves to the next flow every time onError arrives, so an adapter should report at most one of
 * onLoaded or onError per load.
 */
package com.velmetro;

import android.content.Context;

import com.rendalia.ll.LocalLogTag;

import mobi.melvono.base.BannerAdData;
import mobi.melvono.base.DspType;

public abstract class BannerAdEngine {

    /**
     * Config entry for this network, including its ad unit id. Subclasses can read it only through
     * getFlow.
     */
    private AdConfigBean.SequenceFlowItem flow;

    protected Context context;

    public BannerAdEngine(Context context, AdConfigBean.SequenceFlowItem flow) {
        this.context = context;
        this.flow = flow;
    }

    public abstract void loadAd(String slotId, BannerEngineListener listener);

    protected Context getContext() {
        return this.context;
    }

    protected abstract DspType getDspType();

    protected AdConfigBean.SequenceFlowItem getFlow() {
        return this.flow;
    }

    @LocalLogTag("BannerAdController")
    public interface BannerEngineListener {

        void onLoaded(BannerAdData bannerAdData);

        void onError(String message);

        void onClicked();

        void onClosed();
    }
}
