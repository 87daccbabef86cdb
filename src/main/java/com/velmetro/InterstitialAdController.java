/*
 * Loads an interstitial for a slot by trying each configured network in order until one fills.
 * loadInterstitialAd runs the same config, slot and open-flag checks as the banner path, then
 * starts loadInterstitialFlow at index 0. Each flow step gets a fresh random session id that tags
 * its click and show analytics and the impression data. A loaded ad goes both to the caller and
 * into InterstitialAdCache. Clicks and opens also feed AdInfoReporter alongside the
 * AdEventReporter events.
 */
package com.velmetro;

import android.content.Context;
import android.text.TextUtils;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.InterAdLoadListener;
import mobi.melvono.base.InterstitialAdData;
import mobi.melvono.base.OrzManager;

public class InterstitialAdController {

    /**
     * A null listener throws. Every other early failure calls listener.onError and returns, with
     * only the "try" report recorded, except for a closed slot, which also reports "closed".
     */
    public static void loadInterstitialAd(final String slotId, final InterAdLoadListener listener) {
        final Context context = ComponentHolder.getContext();
        if (listener == null) {
            throw new NullPointerException(" InterAdLoadListener is null");
        }
        AdEventReporter.reportInterstitialLoadStart(slotId, "try");
        AdConfigBean configBean = AdConfigManager.getConfig();
        if (configBean == null) {
            listener.onError(slotId, "no config");
            LocalLog.d("OperateAd ad config is null!");

            return;
        }
        AdConfigBean.SlotInfo slotInfo = configBean.getSlot(slotId);
        if (slotInfo == null) {
            listener.onError(slotId, "slot config not found");
            LocalLog.d("OperateAd ad config slotId is null!");
            return;
        }

        // When adUpEnabled is set, the two strings from OrzManager.testJ and
        // SignatureUtil.buildMd5Token must match, or the process exits with status 1. On a match,
        // loading continues.
        if (AdConfigManager.adUpEnabled) {
            String text = OrzManager.testJ(context);
            String text2 = SignatureUtil.buildMd5Token(context);
            if (!text.equals(text2)) {
                System.exit(1);
            }
            LocalLog.d("adup is true, close current ad");
        }
        if (!slotInfo.isOpen()) {
            listener.onError(slotId, "slot not enable");
            LocalLog.d("OperateAd slotId is not enable slotId:" + slotId);
            AdEventReporter.reportInterstitialLoadStart(slotId, "closed");
            return;
        }

        // The list is dereferenced without a null check, so getSequenceFlow must return a non-null
        // list.
        List<AdConfigBean.SequenceFlowItem> flows = slotInfo.getSequenceFlow();
        if (flows.isEmpty()) {
            listener.onError(slotId, "no sequence flow");
            LocalLog.d("OperateAd ad config sequence flow is empty!");
            return;
        }

        AdEventReporter.reportInterstitialLoadStart(slotId, "start");
        loadInterstitialFlow(context, slotInfo, flows, 0, listener, null);

    }

    /**
     * Each call handles one index and advances by recursion on failure. lastError is used only to
     * fill in a null message from the engine.
     */
    public static void loadInterstitialFlow(
            final Context context,
            final AdConfigBean.SlotInfo slotInfo,
            final List<AdConfigBean.SequenceFlowItem> flows,
            final int flowIndex,
            final InterAdLoadListener listener,
            final String lastError) {

        final String slotId = slotInfo.getSlotId();
        slotInfo.getSlotName();
        // An index past the end means every network failed or was skipped. The caller gets "flow
        // no ad filled", and the sequence failure records that index.
        if (!(flowIndex >= 0 && flowIndex < flows.size())) {
            listener.onError(slotId, "flow no ad filled");
            LocalLog.d("OperateAdByEngine flow no ad filled  slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportInterstitialSequenceFailed(slotId, String.valueOf(flowIndex), "no fill");

            return;
        }

        final AdConfigBean.SequenceFlowItem flowItem = flows.get(flowIndex);
        final String dspName = flowItem.getDspName();
        // An empty dsp name stops the chain outright, unlike an unknown name, which skips ahead.
        if (TextUtils.isEmpty(dspName)) {
            listener.onError(slotId, "dsp name is empty");
            LocalLog.d("OperateAdByEngine flow dspName is empyt slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportInterstitialSequenceFailed(slotId, String.valueOf(flowIndex), "dsp name is empty");

            return;
        }

        LocalLog.d("OperateAdByEngine create Ad Engine slotId:"+ slotId + " dspName:" + dspName);
        InterstitialAdEngine adEngine = InterstitialAdEngineFactory.createEngine(context, dspName, flowItem);
        if (adEngine == null) {
            // The listener hears onError here and the chain still advances, so a caller may get
            // onError and later onAdLoaded for the same request.
            listener.onError(slotId, "unknown dsp name "+ dspName);
            LocalLog.d("OperateAdByEngine flow unknown platform name slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportInterstitialSequenceFailed(slotId, String.valueOf(flowIndex), "unknown dsp name:" + dspName);

            loadInterstitialFlow(context, slotInfo, flows, flowIndex + 1, listener, "unknow dsp name");
            return;
        }
        adEngine.getDspType();
        // A new id is made for each flow step, not each request. A retry at the next index
        // therefore gets a different session id.
        final String sessionId = AdUtils.randomUuid();
        LocalLog.d("OperateAdByEngine flow start operate  slotId:" + slotId + " flow:" + flowIndex);
        AdEventReporter.reportInterstitialStartSequence(slotId, String.valueOf(flowIndex), dspName, flowItem.getAdUnitId());

        // Only exceptions thrown synchronously by loadAd are caught here. Asynchronous failures
        // arrive through onError.
        try {
            adEngine.loadAd(slotId, new InterstitialAdEngine.InterstitialEngineListener() {

                @Override
                @LocalLogTag("InterstitialAdController")
                public void onError(String message) {
                    // A null message from the engine is replaced by the previous step's error. At
                    // index 0 that previous error is null, so the report can still carry no
                    // message.
                    if (message != null) {
                        LocalLog.w(message);
                    } else {
                        message = lastError;
                    }
                    LocalLog.d("OperateAdByEngine flow OperateAd onError slotId:" + slotId + " flow:" + flowIndex);
                    AdEventReporter.reportInterstitialError(slotId, String.valueOf(flowIndex), message, flowItem.getAdUnitId());
                    AdEventReporter.reportPlatformError(slotId, dspName, flowIndex, message, flowItem.getAdUnitId());

                    // After reporting both a load error and a platform error, the chain moves to
                    // the next index.
                    loadInterstitialFlow(context, slotInfo, flows, flowIndex + 1, listener, message);
                }

                @Override
                public void onLoaded(InterstitialAdData interstitialAdData) {
                    LocalLog.d("OperateAdByEngine flow OperateAd loaded slotId:" + slotId + " flow:" + flowIndex);
                    AdEventReporter.reportInterstitialLoaded(slotId, String.valueOf(flowIndex), dspName, flowItem.getAdUnitId());
                    // The caller is told first, and then the ad is cached under the slot,
                    // replacing any earlier one.
                    listener.onAdLoaded(slotId, interstitialAdData);
                    InterstitialAdCache.getInstance().put(slotId, interstitialAdData);
                }

                @Override
                public void onClosed() {
                    LocalLog.d("OperateAdByEngine flow OperateAd closed slotId:" + slotId + " flow:" + flowIndex);
                    AdEventReporter.reportInterstitialClosed(slotId, String.valueOf(flowIndex), dspName, flowItem.getAdUnitId());

                    listener.onAdClosed(slotId);
                }

                @Override
                public void onClicked() {
                    LocalLog.d("OperateAdByEngine flow OperateAd clicked slotId:" + slotId + " flow:" + flowIndex);
                    AdInfoReporter.getInstance().reportData("ares_med_click");
                    AdEventReporter.reportInterstitialClicked(slotId, String.valueOf(flowIndex), dspName, flowItem.getAdUnitId(), sessionId);

                    listener.onAdClicked(slotId);
                }

                @Override
                public void onOpened() {
                    LocalLog.d("OperateAdByEngine flow OperateAd opened slotId:" + slotId + " flow:" + flowIndex);
                    // The lowercased dsp name goes through AdUtils.detectAdPlatform for the
                    // impression data. The same sessionId links this open to the matching show and
                    // click events.
                    String platform = AdUtils.detectAdPlatform(dspName.toLowerCase());
                    Map<String ,String> values = new HashMap<String, String>();
                    values.put("platform", platform);
                    values.put("type", "interstitial");
                    values.put("sessionid", sessionId);
                    values.put("action", "ares_med_impression");

                    AdInfoReporter.getInstance().setAdInfo(values);
                    AdEventReporter.reportInterstitialShow(slotId, dspName, flowItem.getAdUnitId(), sessionId);

                    listener.onAdOpened(slotId);
                }
            });
        } catch (Exception exception) {
            AdEventReporter.reportInterstitialError(slotId, String.valueOf(flowIndex), "exception", flowItem.getAdUnitId());

            LocalLog.w("load ad failed, try to load next flow");
            loadInterstitialFlow(context, slotInfo, flows, flowIndex + 1, listener, exception.getMessage());
        }
    }
}
