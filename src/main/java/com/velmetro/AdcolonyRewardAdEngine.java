/*
 * Handles AdColony rewarded ads for one flow item and relies on the AdcolonyRewardAdManager
 * singleton for SDK init, the shared request listener, the cache of filled ads by zone, and the
 * unit-id-to-engine map. load binds the slot and then takes one of three paths: it reports an ad
 * that is already cached, it requests a new one, or, when the SDK is not initialized, it reports
 * an error, starts init and requests again after timeoutMillis. Fills and show events arrive at
 * the manager's listener, which finds this engine by its unit id.
 */
package com.velmetro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.DspType;

@LocalLogTag("AdcolonyRewardAdEngine")
public class AdcolonyRewardAdEngine extends AdEngine {

    public AdcolonyRewardAdEngine(Context context, AdConfigBean.SequenceFlowItem item, AdLoadListener adLoadListener, AdShowListener adShowListener) {
        super(context, item, adLoadListener, adShowListener);
    }

    @Override
    protected DspType getDspType(){
        return DspType.ADCOLONY_REWARD;
    }

    @Override
    public boolean load(String slotId, int flow) {
        boolean isLoaded = false;
        this.slotId = slotId;
        this.flowIndex = flow;

        // Without an initialized SDK, load reports failure at once but still schedules a request
        // for later.
        if(!AdcolonyRewardAdManager.getInstance().isInitialized()) {

            if (getLoadListener() != null) {
                getLoadListener().onError(slotId, "dsp not init");
            }

            LocalLog.d("OperateAdByEngine flow dsp not init  slotId:" + slotId + " flow:" + flow);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flow), " dsp not init " + " dsp name:" + getDspType(), AdAction.ACTION_LOAD.toString());
            // Init runs synchronously here; if it fails, isInitialized stays false and the next
            // load comes back to this branch.
            AdcolonyRewardAdManager.getInstance().init();

            // Waits 3500 ms after init before requesting. The request is made even if init failed,
            // and a later fill reaches this engine only because requestAd registers it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestAd();
                }
            }, timeoutMillis);

        } else if (isReady(slotId)) {
            // An ad is already cached for this zone, so loaded is reported synchronously and load
            // returns true.
            notifyLoaded(getFlow().getAdUnitId());
            isLoaded = true;
        } else {
            requestAd();
        }

        return isLoaded;
    }

    @Override
    public void requestAd() {
        AdEventReporter.reportRewardRequest(DspType.ADCOLONY_REWARD.toString(), "load");
        // Uses the manager's shared listener, so the fill lands in the zone-keyed cache, and
        // notifyLoaded then reaches whichever engine is registered for the zone.
        AdColony.requestInterstitial(getFlow().getAdUnitId(), AdcolonyRewardAdManager.getInstance().interstitialListener);
        // The engine is registered only when a load listener exists, since notifyLoaded does
        // nothing without one.
        if (getLoadListener() != null) {
            AdcolonyRewardAdManager.getInstance().addEngine(getFlow().getAdUnitId(), this);
        }
    }

    @Override
    public boolean isReady(String slotId) {
        // Records the slot as a side effect, so that later open and close callbacks report against
        // the slot last checked.
        this.slotId = slotId;
        AdColonyInterstitial mInterstitialAd = AdcolonyRewardAdManager.getInstance().getAd(getFlow().getAdUnitId());
        return mInterstitialAd != null && !mInterstitialAd.isExpired();
    }

    @Override
    public void notifyLoaded(String adUnitId) {
        // Only notify once a slot has been bound to this engine
        if (!TextUtils.isEmpty(slotId) && getLoadListener() != null) {
            getLoadListener().onLoad(slotId);
            // flowIndex comes from the last load call; it is -1 if this engine was never loaded.
            AdEventReporter.reportRewardLoaded(slotId, flowIndex, DspType.ADCOLONY_REWARD.toString(), adUnitId);
        }
    }

    @Override
    public void show(String slotId) {
        this.slotId = slotId;
        AdColonyInterstitial ad = AdcolonyRewardAdManager.getInstance().getAd(getFlow().getAdUnitId());
        if (ad != null && !ad.isExpired()) {

            try {
                // Registering just before show lets the manager's onOpened and onClosed find this
                // engine and its show listener for the zone, replacing any engine registered by an
                // earlier load.
                AdcolonyRewardAdManager.getInstance().addEngine(getFlow().getAdUnitId(), this);

                AdEventReporter.reportRewardRequestShow(DspType.ADCOLONY_REWARD.toString());
                ad.show();
            } catch (Exception e) {
                e.printStackTrace();
                if (getShowListener() != null) {
                    getShowListener().onError(slotId, "adcolony show Ad failed");
                }
            }

        } else if (getShowListener() != null) {
            getShowListener().onError(slotId, "adcolony show Ad failed, ad is null or ad expired");
        }

    }
}
