/*
 * Base for one ad network's handling of one sequence-flow item. The controller calls load, isReady
 * and show with a slot id, and subclasses report back through the load and show listeners fixed at
 * construction. slotId and flowIndex are public so that a shared manager can tag its SDK callbacks
 * with the slot that last used the engine.
 */
package com.velmetro;

import android.content.Context;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.DspType;

public abstract class AdEngine {

    protected abstract DspType getDspType();
    public abstract void requestAd();
    public abstract boolean load(String slotId, int flow);
    public abstract void show(String slotId);
    public abstract boolean isReady(String slotId);

    /**
     * Delay, 3500 ms, that subclasses wait before requesting again after they trigger SDK init.
     */
    protected final long timeoutMillis = 3500L;
    private Context context;
    private AdConfigBean.SequenceFlowItem item;
    private AdLoadListener adLoadListener;
    private AdShowListener adShowListener;
    public String slotId;
    /**
     * Stays -1 until load records this engine's position in the sequence flow.
     */
    public int flowIndex = -1;

    public AdEngine(Context context, AdConfigBean.SequenceFlowItem item, AdLoadListener adLoadListener, AdShowListener adShowListener) {
        this.context = context;
        this.item = item;
        this.adLoadListener = adLoadListener;
        this.adShowListener = adShowListener;
    }

    protected Context getContext() {
        return context;
    }

    public AdConfigBean.SequenceFlowItem getFlow() {
        return item;
    }

    public AdLoadListener getLoadListener() {
        return adLoadListener;
    }

    public AdShowListener getShowListener() {
        return adShowListener;
    }

    /**
     * Reports an ad for adUnitId as available, either straight from load when one is cached or
     * later from an SDK fill callback.
     */
    public abstract void notifyLoaded(String adUnitId);

    /**
     * The three operations the controller dispatches on; their toString values also label reported
     * events.
     */
    public enum AdAction {
        ACTION_LOAD,
        ACTION_ISREADY,
        ACTION_SHOW
    }

}
