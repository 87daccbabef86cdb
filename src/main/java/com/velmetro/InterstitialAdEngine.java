/*
 * Base for one interstitial network adapter. It keeps the context and the flow entry it was built
 * for, and subclasses implement loadAd and report through InterstitialEngineListener.
 * InterstitialAdController treats each onError as a signal to try the next flow, and onOpened as
 * the impression point.
 */
package com.velmetro;

import android.content.Context;

import mobi.melvono.base.DspType;
import mobi.melvono.base.InterstitialAdData;

public abstract class InterstitialAdEngine {

    protected Context context;
    /**
     * Config entry for this network, including its ad unit id. Subclasses read it through getFlow.
     */
    private AdConfigBean.SequenceFlowItem flow;

    public InterstitialAdEngine(Context context, AdConfigBean.SequenceFlowItem flow) {
        this.context = context;
        this.flow = flow;
    }

    public abstract void loadAd(String slotId, InterstitialEngineListener listener);

    protected Context getContext() {
        return this.context;
    }

    protected abstract DspType getDspType();

    protected AdConfigBean.SequenceFlowItem getFlow() {
        return this.flow;
    }

    public interface InterstitialEngineListener {

        void onLoaded(InterstitialAdData interstitialAdData);

        void onError(String message);

        void onClicked();

        void onOpened();

        void onClosed();
    }
}
