/*
 * Entry point for loading, checking and showing rewarded ads for a slot. operateAd validates the
 * listeners, the config and the slot state, and reports each failure to both listeners and as an
 * event. It then calls operateFlow, which walks the sequence flow of the default slot "-1001" by
 * index and creates an engine for each item through RewardAdEngineFactory. Load visits every item.
 * isReady and show stop at the first ready engine and fall through to the next item when an item
 * is not ready, its DSP is unknown, or it throws. Past the last index the walk ends and reports no
 * fill for show and isReady.
 */
package com.velmetro;

import android.content.Context;
import android.text.TextUtils;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import java.util.List;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.OrzManager;

@LocalLogTag("RewardAdController")
public class RewardAdController {

    /**
     * Returns true for load when some engine already had an ad cached, and for isReady when some
     * engine is ready. For show the return value stays false and the outcome comes only through
     * adShowListener.
     */
    public static boolean operateAd(Context context, String slotId, AdLoadListener adLoadListener, AdShowListener adShowListener, AdEngine.AdAction operate) {
        AdLoadListener modifyListener = adLoadListener;
        switch (operate) {
            // isReady needs neither listener.
            case ACTION_ISREADY:
                break;
            case ACTION_LOAD:
                if(adLoadListener == null) {
                    // A load with no listener gets one that only logs, so the engines and error
                    // paths below never receive null for load.
                    modifyListener = new AdLoadListener() {
                        @Override
                        public void onLoad(String slotId) {
                            LocalLog.d("onLoad");
                        }

                        @Override
                        public void onError(String slotId, String error) {
                            LocalLog.d("onError : " + error);
                        }
                    };
                }
                break;
            case ACTION_SHOW:
                if(adShowListener == null) {
                    // Show requires a listener because its result comes only through it; the throw
                    // happens before any event is reported.
                    throw new NullPointerException("adShowListener is null");
                }
                break;
        }

        boolean isOperateSuccess = false;
        AdEventReporter.reportRewardStart(slotId, "try", operate.toString());

        AdConfigBean adConfig = AdConfigManager.getConfig();
        if (adConfig == null) {
            if(modifyListener != null) {
                // For load, modifyListener is never null here; for isReady and show it is whatever
                // the caller passed.
                modifyListener.onError(slotId, "no config");
            }
            if(adShowListener != null) {
                adShowListener.onError(slotId, "no config");
            }
            LocalLog.d("OperateAd ad config is null!");
        } else {

            // The default slot "-1001" acts as a master switch and supplies the sequence flow for
            // every slot.
            AdConfigBean.SlotInfo defaultSlot = adConfig.getSlot("-1001");
            if (defaultSlot == null) {
                if(modifyListener != null) {
                    // Errors about the default slot are reported under "-1001", not under the
                    // caller's slotId.
                    modifyListener.onError("-1001", "default slot config not found");
                }
                if(adShowListener != null) {
                    adShowListener.onError("-1001", "default slot config not found");
                }
                LocalLog.d("OperateAd ad config default slotId is null!");
            } else if (!defaultSlot.isOpen()) {
                if(modifyListener != null) {
                    modifyListener.onError("-1001", "default slot not enable");
                }
                if(adShowListener != null) {
                    adShowListener.onError("-1001", "default slot not enable");
                }
                LocalLog.d("OperateAd default slotId is not enable slotId:-1001");
                AdEventReporter.reportRewardStart("-1001", "closed", operate.toString());
            } else {
                // The caller's slot must exist and be open, but only its id is carried forward;
                // its own flow list is not read.
                AdConfigBean.SlotInfo currentSlot = adConfig.getSlot(slotId);
                if (currentSlot == null) {
                    if(modifyListener != null) {
                        modifyListener.onError(slotId, "slot config not found");
                    }
                    if(adShowListener != null) {
                        adShowListener.onError(slotId, "slot config not found");
                    }
                    LocalLog.d("OperateAd ad config slotId is null!");
                } else if (!currentSlot.isOpen()) {
                    if(modifyListener != null) {
                        modifyListener.onError(slotId, "slot not enable");
                    }
                    if(adShowListener != null) {
                        adShowListener.onError(slotId, "slot not enable");
                    }
                    LocalLog.d("OperateAd slotId is not enable slotId:" + slotId);
                    AdEventReporter.reportRewardStart(slotId, "closed", operate.toString());
                } else {
                    // When adUpEnabled is set, the process exits with status 1 if the token from
                    // OrzManager.testJ differs from SignatureUtil.buildMd5Token; when they match,
                    // the code only logs and continues.
                    if (AdConfigManager.adUpEnabled) {
                        String signedUser = OrzManager.testJ(context);
                        String signedSelf = SignatureUtil.buildMd5Token(context);
                        if (!signedUser.equals(signedSelf)) {
                            System.exit(1);
                        }
                        LocalLog.d("adup is true, close current ad");
                    }

                    if (!defaultSlot.isOpen()) {
                        if(modifyListener != null) {
                            modifyListener.onError(slotId, "slot not enable");
                        }
                        if(adShowListener != null) {
                            adShowListener.onError(slotId, "slot not enable");
                        }
                        LocalLog.d("OperateAd slotId is not enable slotId:" + slotId);
                        AdEventReporter.reportRewardStart(slotId, "closed", operate.toString());
                    } else {
                        List<AdConfigBean.SequenceFlowItem> sequenceFlows = defaultSlot.getSequenceFlow();
                        // An empty flow list is reported before any engine is created, so
                        // operateFlow always receives at least one item.
                        if (sequenceFlows.isEmpty()) {
                            if(modifyListener != null) {
                                modifyListener.onError(slotId, "no sequence flow");
                            }
                            if(adShowListener != null) {
                                adShowListener.onError(slotId, "no sequence flow");
                            }
                            LocalLog.d("OperateAd ad config sequence flow is empty!");
                        } else {
                            AdEventReporter.reportRewardStart(slotId, "start", operate.toString());
                            // The walk starts at index 0 with the caller's slot id and the default
                            // slot's flows; reason is null for this first step.
                            isOperateSuccess = operateFlow(context, currentSlot.getSlotId(), defaultSlot, 0, modifyListener, adShowListener, null, operate);
                        }
                    }
                }
            }
        }

        return isOperateSuccess;
    }

    private static boolean operateFlow(Context context, String slotId, AdConfigBean.SlotInfo slotInfo, int flowIndex,
                                       AdLoadListener adLoadListener, AdShowListener adShowListener, String reason, AdEngine.AdAction operate) {

        boolean isOperateSuccess = false;
        List<AdConfigBean.SequenceFlowItem> sequenceFlows = slotInfo.getSequenceFlow();
        // Base case once the index runs past the end. Load gets no error here, only show and
        // isReady do. A show listener receives the error for any action, including isReady. For
        // example, with two flows that are both not ready, isReady goes from index 0 to 1 to 2 and
        // then returns false here.
        if (flowIndex < 0 || flowIndex >= sequenceFlows.size()) {

            if(adShowListener != null) {
                adShowListener.onError(slotId, "flow no ad show");
                AdEventReporter.reportRewardNoFill(operate.toString());
            }

            if(operate.equals(AdEngine.AdAction.ACTION_ISREADY)) {
                AdEventReporter.reportRewardNoFill(AdEngine.AdAction.ACTION_ISREADY.toString());
            }

            LocalLog.d("OperateAdByEngine flow no ad filled "  + " slotId:" + slotId);

            return false;
        }

        AdConfigBean.SequenceFlowItem flow = sequenceFlows.get(flowIndex);
        String platForm = flow.getDspName();
        // An empty DSP name ends the walk here without trying later items, unlike an unknown name,
        // which moves on.
        if(TextUtils.isEmpty(platForm)) {
            if(adLoadListener != null) {
                adLoadListener.onError(slotId, "dsp name is empty");
            }
            if(adShowListener != null) {
                adShowListener.onError(slotId, "dsp name is empty");
            }
            LocalLog.d("OperateAdByEngine flow dspName is empyt slotId:" + slotId + " flow:" + flowIndex);
            AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flowIndex), "dsp name is empty", operate.toString());
        } else {

            LocalLog.d("OperateAdByEngine create Ad Engine slotId:" + slotId + " dspName:" + platForm + "  flow: " + flowIndex);
            // The factory returns null for any name it does not recognise.
            AdEngine adEngine = RewardAdEngineFactory.createEngine(context, platForm, flow, adLoadListener, adShowListener);

            if (adEngine == null) {

                if(adLoadListener != null) {
                    adLoadListener.onError(slotId, "unknown dsp name " + platForm);
                }

                if(adShowListener != null) {
                    adShowListener.onError(slotId, "unknown dsp name " + platForm);
                }

                LocalLog.d("OperateAdByEngine flow unknown dsp name slotId:" + slotId + " flow:" + flowIndex);
                AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flowIndex), "unknown dsp name:" + platForm, operate.toString());

                isOperateSuccess = operateFlow(context, slotId, slotInfo, flowIndex + 1, adLoadListener, adShowListener, "unknown dsp name", operate);

            } else {

                LocalLog.d("OperateAdByEngine Ad Engine start operate, key:" + flow.getAdUnitId() + " operate:" + operate.toString() + "  slotId:" + slotId + " dspName:" + platForm + " flow:" + flowIndex);
                AdEventReporter.reportRewardStartSequence(slotId, String.valueOf(flowIndex), platForm, flow.getAdUnitId(), operate.toString());

                try {
                    switch (operate) {
                        case ACTION_LOAD:
                            // Example with flows A, B, C: A.load returns false and sends a
                            // request, B.load finds a cached ad, calls onLoad and returns true,
                            // and C.load is still called. The result is false|true|false, which is
                            // true. Several engines may call onLoad for one operateAd call.
                            isOperateSuccess = adEngine.load(slotId, flowIndex);
                            // Every flow is loaded in turn, not just the first. The result is
                            // true when this flow or any later one is already loaded.
                            isOperateSuccess |= operateFlow(context,
                                    slotId, slotInfo, flowIndex + 1,
                                    adLoadListener, adShowListener, "parallel load", AdEngine.AdAction.ACTION_LOAD);
                            break;
                        case ACTION_ISREADY:
                            // The first ready item ends the walk with true, and later items are
                            // never created.
                            isOperateSuccess = adEngine.isReady(slotId);
                            if(isOperateSuccess) {
                                LocalLog.d("dsp: " + platForm + " isReady: true");

                            } else {
                                LocalLog.d("dsp: " + platForm + " isReady: false");
                                isOperateSuccess = operateFlow(context, slotId, slotInfo, flowIndex + 1, adLoadListener, adShowListener, "no ready", AdEngine.AdAction.ACTION_ISREADY);
                            }
                            break;
                        case ACTION_SHOW:
                            // Readiness is checked on this item's engine before showing; a failure
                            // inside the engine's show is reported to the show listener rather
                            // than here, so no next item is tried.
                            if(adEngine.isReady(slotId)) {
                                adEngine.show(slotId);
                            } else {
                                LocalLog.d("OperateAdByEngine" + " show ad failed, load next flow "  + " slotId:" + slotId + " flow:" + flowIndex);
                                isOperateSuccess = operateFlow(context, slotId, slotInfo, flowIndex + 1, adLoadListener, adShowListener, "ad not ready", AdEngine.AdAction.ACTION_SHOW);
                            }
                            break;
                    }


                } catch (Exception e) {

                    // An exception from the engine call is logged, and the same action continues
                    // with the next item.
                    LocalLog.w("OperateAdByEngine operate Ad failed, slotId: " + slotId + " flow: " + flowIndex + " operate: " + operate.toString() + " crash with " + e.getMessage());

                    switch (operate) {
                        case ACTION_LOAD:
                            isOperateSuccess = operateFlow(context, slotId, slotInfo, flowIndex + 1, adLoadListener, adShowListener, "crash", AdEngine.AdAction.ACTION_LOAD);
                            break;
                        case ACTION_ISREADY:
                            isOperateSuccess = operateFlow(context, slotId, slotInfo, flowIndex + 1, adLoadListener, adShowListener, "crash", AdEngine.AdAction.ACTION_ISREADY);
                            break;
                        case ACTION_SHOW:
                            isOperateSuccess = operateFlow(context, slotId, slotInfo, flowIndex + 1, adLoadListener, adShowListener, "crash", AdEngine.AdAction.ACTION_SHOW);
                            break;
                    }
                }

            }

        }

        return isOperateSuccess;
    }

}
