/*
 * Loads a banner for a slot by walking the slot's configured sequence flow, one ad network at a
 * time. loadBannerAd checks the listener, the config, the slot and its open flag, then starts
 * loadBannerFlow at index 0. Each step builds an engine through BannerAdEngineFactory. On an
 * engine error, a thrown exception or an unknown network name, the step recurses to the next
 * index. The chain ends at the first onLoaded, at an empty dsp name, or when the index runs past
 * the list, and each outcome goes both to AdEventReporter and to the caller's BannerAdListener.
 */
package com.velmetro;

import android.content.Context;
import android.text.TextUtils;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import java.util.List;

import mobi.melvono.base.BannerAdData;
import mobi.melvono.base.BannerAdListener;
import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.OrzManager;

@LocalLogTag("BannerAdController")
public class BannerAdController {

    /**
     * A null listener throws at once. Every other failure is delivered as listener.onError(slotId,
     * reason), and the method returns without loading. The "try" report is sent before any check,
     * so it is recorded even when no config exists.
     */
    public static void loadBannerAd(final String slotId, final BannerAdListener listener) {
        final Context context = ComponentHolder.getContext();
        if (listener == null) {
            throw new NullPointerException("BannerAdListener is null");
        }
        AdEventReporter.reportBannerLoadStart(slotId, "try");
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
        // When adUpEnabled is set, the strings from OrzManager.testJ and
        // SignatureUtil.buildMd5Token must be equal, or the process exits with status 1. When they
        // match, loading carries on despite the log text.
        if (AdConfigManager.adUpEnabled) {
            String text = OrzManager.testJ(context);
            String text2 = SignatureUtil.buildMd5Token(context);
            if (!text.equals(text2)) {
                System.exit(1);
            }
            LocalLog.d("adup is true, close current ad");
        }

        // A closed slot is reported with state "closed", and a slot that passes every check is
        // reported with "start". So one call records "try" plus at most one of these two.
        if (!slotInfo.isOpen()) {
            listener.onError(slotId, "slot not enable");
            LocalLog.d("OperateAd slotId is not enable slotId:" + slotId);
            AdEventReporter.reportBannerLoadStart(slotId, "closed");

            return;
        }
        // The returned list is dereferenced without a null check, so getSequenceFlow must return a
        // non-null list.
        List<AdConfigBean.SequenceFlowItem> flows = slotInfo.getSequenceFlow();
        if (flows.isEmpty()) {
            listener.onError(slotId, "no sequence flow");
            LocalLog.d("OperateAd ad config sequence flow is empty!");
            return;
        }
        AdEventReporter.reportBannerLoadStart(slotId, "start");

        loadBannerFlow(context, slotInfo, flows, 0, listener, null);
    }


    /**
     * Recursion passes context, slot, list and listener along unchanged, and only the index
     * advances. With three flows that all fail, indexes 0, 1 and 2 are tried, and index 3 then
     * takes the "flow no ad filled" path.
     */
    public static void loadBannerFlow(
            final Context context,
            final AdConfigBean.SlotInfo slotInfo,
            final List<AdConfigBean.SequenceFlowItem> flows,
            final int flowIndex,
            final BannerAdListener listener,
            final String lastError) {

        final String slotId = slotInfo.getSlotId();
        slotInfo.getSlotName();
        // Any out-of-range index ends the chain with "no fill", including the one just past the
        // last entry.
        if (!(flowIndex >= 0 && flowIndex < flows.size())) {
            listener.onError(slotId, "flow no ad filled");
            LocalLog.d("OperateAdByEngine flow no ad filled  slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportBannerSequenceFailed(slotId, String.valueOf(flowIndex), "no fill");

            return;
        }
        final AdConfigBean.SequenceFlowItem flowItem = flows.get(flowIndex);
        final String dspName = flowItem.getDspName();
        // An empty or null dsp name stops the whole chain instead of skipping to the next flow.
        if (TextUtils.isEmpty(dspName)) {
            listener.onError(slotId, "dsp name is empty");
            LocalLog.d("OperateAdByEngine flow dspName is empyt slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportBannerSequenceFailed(slotId, String.valueOf(flowIndex), "dsp name is empty");

            return;
        }

        LocalLog.d("OperateAdByEngine create Ad Engine slotId:"+ slotId + " dspName:" + dspName);
        BannerAdEngine adEngine = BannerAdEngineFactory.createEngine(context, dspName, flowItem);
        if (adEngine == null) {
            // Here the listener gets onError and the chain still moves on. A caller can therefore
            // see onError before a later onLoaded, or before a final no-fill error.
            listener.onError(slotId, "unknown dsp name "+ dspName);
            LocalLog.d("OperateAdByEngine flow unknown platform name slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportBannerSequenceFailed(slotId, String.valueOf(flowIndex), "unknown dsp name:" + dspName);

            loadBannerFlow(context, slotInfo, flows, flowIndex + 1, listener, "unknow dsp name");
            return;
        }
        adEngine.getDspType();
        LocalLog.d("OperateAdByEngine flow start operate  slotId:" + slotId + " flow:" + flowIndex);
        AdEventReporter.reportBannerStartSequence(slotId, String.valueOf(flowIndex), dspName, flowItem.getAdUnitId());

        // The catch handles only exceptions thrown synchronously by loadAd. It reports "exception"
        // and tries the next flow, while failures delivered later go through onError instead.
        try {
            adEngine.loadAd(slotId, new BannerAdEngine.BannerEngineListener() {

                @Override
                public void onError(String message) {
                    LocalLog.d("OperateAdByEngine flow OperateAd onError slotId:" + slotId + " flow:" + flowIndex);
                    AdEventReporter.reportBannerError(slotId, String.valueOf(flowIndex), message, flowItem.getAdUnitId());
                    AdEventReporter.reportPlatformError(slotId, dspName, flowIndex, message, flowItem.getAdUnitId());
                    // Each engine error is counted twice in analytics, once as a banner load error
                    // and once as a platform error, before the next flow is tried.
                    loadBannerFlow(context, slotInfo, flows, flowIndex + 1, listener, message);
                }

                @Override
                public void onLoaded(BannerAdData bannerAdData) {
                    LocalLog.d("OperateAdByEngine flow OperateAd loaded slotId:" + slotId + " flow:" + flowIndex);
                    AdEventReporter.reportBannerLoaded(slotId, String.valueOf(flowIndex), dspName, flowItem.getAdUnitId());

                    // Success ends the chain, and the banner goes straight to the caller. This
                    // path does not touch BannerAdCache.
                    listener.onAdLoaded(slotId, bannerAdData);
                }

                @Override
                public void onClosed() {
                    LocalLog.d("OperateAdByEngine flow OperateAd closed slotId:" + slotId + " flow:" + flowIndex);
                    AdEventReporter.reportBannerClosed(slotId, String.valueOf(flowIndex), dspName, flowItem.getAdUnitId());

                    listener.onAdClosed(slotId);

                }

                @Override
                public void onClicked() {
                    LocalLog.d("OperateAdByEngine flow OperateAd clicked slotId:" + slotId + " flow:" + flowIndex);
                    AdEventReporter.reportBannerClicked(slotId, String.valueOf(flowIndex), dspName, flowItem.getAdUnitId());

                    listener.onAdClicked(slotId);

                }
            });
        } catch (Exception exception) {
            AdEventReporter.reportBannerError(slotId, String.valueOf(flowIndex), "exception", flowItem.getAdUnitId());

            LocalLog.w("load ad failed, try to load next flow");
            loadBannerFlow(context, slotInfo, flows, flowIndex + 1, listener, exception.getMessage());
        }
    }

}
