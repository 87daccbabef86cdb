/*
 * Turns ad load and display events into analytics events sent through AnalyticsSdk, under the
 * fixed source tag. Each report method picks a fixed action name and fills up to three string
 * parameters. The third parameter is often a small JSON string from buildFlowJson or
 * buildFlowJsonWithBid, which holds only the non-empty fields among idx, error, platform, adkey
 * and bidid. Both sendEvent and sendAdEvent read the current config on every call to attach its
 * segment id. Events sent before any config exists therefore carry a null segment id.
 */
package com.velmetro;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.rendalia.ll.LocalLog;

import java.util.Map;

import mobi.selnoto.anay.lite.AnalyticsSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEventReporter {

    /**
     * Source tag passed as the first argument of every event. Nothing in this class reassigns it.
     */
    private static String SOURCE = "storm";

    /**
     * Generic three-parameter event that the report methods below all funnel into. The segment id
     * is looked up on each call, and the para values pass through as given, nulls included.
     */
    public static void sendEvent(String action, String para1, String para2, String para3) {
        AdConfigBean configBean = AdConfigManager.getConfig();
        String segmentId = null;
        if (configBean != null) {
            segmentId = configBean.getSegmentId();
        }
        AnalyticsSdk.sendEvent(SOURCE, action, para1, para2, para3, segmentId);
    }

    /**
     * Uses the same segment-id lookup as sendEvent. It routes to AnalyticsSdk.sendAdEvent with an
     * ad key and a map of extra fields instead of positional parameters.
     */
    public static void sendAdEvent(String action, String adKey, Map<String ,String> extras) {
        AdConfigBean configBean = AdConfigManager.getConfig();
        String segmentId = null;
        if (configBean != null) {
            segmentId = configBean.getSegmentId();
        }
        AnalyticsSdk.sendAdEvent(SOURCE, action, adKey, extras, segmentId);
    }

    public static void reportInit() {
        sendEvent("storm_sdk_init", null, null, null);
    }

    public static void reportAdInfosFailed(String message) {
        sendEvent("on_report_ad_infos_failed", message, null, null);
    }

    public static void reportSyncConfig(String status, String error) {
        sendEvent("sdk_sync_config", status, error, null);
    }

    public static void reportSyncGuideConfig(String status, String error) {
        sendEvent("sdk_sync_guide_config", status, error, null);
    }

    /**
     * Sends slotId and dspName in the first two slots and repeats dspName as "platform" inside the
     * JSON. The int index is turned into text, so flowIdx 2 becomes "idx":"2".
     */
    public static void reportPlatformError(String slotId, String dspName, int flowIdx, String errorMsg, String adkey) {
        sendEvent("ad_platform_error",
                slotId, dspName, buildFlowJson(dspName, adkey, String.valueOf(flowIdx), errorMsg));
    }

    public static void reportInterstitialLoadStart(String slotId, String state) {
        sendEvent("interstitial_ad_load_start", slotId, state, null);
    }

    public static void reportInterstitialSequenceFailed(String slotId, String idx, String errorMsg) {
        sendEvent("interstitial_ad_load_sequence_failed", slotId, null, buildFlowJson(null, null, idx, errorMsg));
    }

    public static void reportInterstitialStartSequence(String slotId, String idx, String dspName, String adkey) {
        sendEvent("interstitial_ad_start_load_sequence", slotId, null, buildFlowJson(dspName, adkey, idx, null));
    }

    public static void reportInterstitialLoaded(String slotId, String idx, String dspName, String adkey) {
        sendEvent("interstitial_ad_load_loaded", slotId, null, buildFlowJson(dspName, adkey, idx, null));
    }

    public static void reportInterstitialError(String slotId, String idx, String errorMsg, String adkey) {
        sendEvent("interstitial_ad_load_error", slotId, null, buildFlowJson(null, adkey, idx, errorMsg));
    }

    public static void reportInterstitialShow(String slotId, String dspName, String adkey, String bidid) {
        // idx and error are null, so the JSON holds only platform, adkey and, when non-empty,
        // bidid.
        sendEvent("interstitial_ad_show", slotId, null, buildFlowJsonWithBid(dspName, adkey, null, null, bidid));
    }

    public static void reportInterstitialClicked(String slotId, String idx, String dspName, String adkey, String bidid) {
        sendEvent("interstitial_ad_load_clicked", slotId, null, buildFlowJsonWithBid(dspName, adkey, idx, null, bidid));
    }

    public static void reportInterstitialClosed(String slotId, String idx, String dspName, String adkey) {
        sendEvent("interstitial_ad_load_closed", slotId, null, buildFlowJson(dspName, adkey, idx, null));
    }

    public static void reportBannerLoadStart(String slotId, String state) {
        sendEvent("Banner_ad_load_start", slotId, state, null);
    }

    public static void reportBannerSequenceFailed(String slotId, String idx, String errorMsg) {
        sendEvent("Banner_ad_load_sequence_failed", slotId, null, buildFlowJson(null, null, idx, errorMsg));
    }

    public static void reportBannerStartSequence(String slotId, String idx, String dspName, String adkey) {
        sendEvent("Banner_ad_start_load_sequence", slotId, null, buildFlowJson(dspName, adkey, idx, null));
    }

    public static void reportBannerLoaded(String slotId, String idx, String dspName, String adkey) {
        sendEvent("Banner_ad_load_loaded", slotId, null, buildFlowJson(dspName, adkey, idx, null));
    }

    public static void reportBannerError(String slotId, String idx, String errorMsg, String adkey) {
        sendEvent("Banner_ad_load_error", slotId, null, buildFlowJson(null, adkey, idx, errorMsg));
    }

    /**
     * Unlike reportInterstitialClicked, no bid id is attached here, so the JSON carries only idx,
     * platform and adkey.
     */
    public static void reportBannerClicked(String slotId, String idx, String dspName, String adkey) {
        sendEvent("Banner_ad_load_clicked", slotId, null, buildFlowJson(dspName, adkey, idx, null));
    }

    public static void reportBannerClosed(String slotId, String idx, String dspName, String adkey) {
        sendEvent("Banner_ad_load_closed", slotId, null, buildFlowJson(dspName, adkey, idx, null));
    }

    public static void reportRewardNoFill(String action) {
        // The action goes in the first parameter slot, where most other reports put the slot id.
        sendEvent("reward_ad_operate_no_fill", action, null, null);
    }

    public static void reportRewardStart(String slotId, String state, String action) {
        sendEvent("reward_ad_operate_start", slotId, state, action);
    }

    /**
     * Unlike the banner and interstitial versions, this also sends the action as the second
     * parameter.
     */
    public static void reportRewardSequenceFailed(String slotId, String idx, String errorMsg, String action) {
        sendEvent("reward_ad_operate_sequence_failed", slotId, action, buildFlowJson(null, null, idx, errorMsg));
    }

    public static void reportRewardStartSequence(String slotId, String idx, String dspName, String adkey, String action) {
        sendEvent("reward_ad_start_operate_sequence", slotId, action, buildFlowJson(dspName, adkey, idx, null));
    }

    public static void reportRewardLoaded(String slotId, int idx, String dspName, String adkey) {
        // idx arrives as an int here and is turned into text. Index 0 becomes "0", which
        // putIfPresent keeps because it is not empty.
        sendEvent("reward_ad_load_loaded", slotId, null, buildFlowJson(dspName, adkey, String.valueOf(idx), null));
    }

    public static void reportRewardShow(String slotId, String dspName, String adkey, String bidid) {
        sendEvent("reward_ad_show", slotId, null, buildFlowJsonWithBid(dspName, adkey, null, null, bidid));
    }

    public static void reportRewardClicked(String slotId, String dspName, String bidid) {
        // Only platform and bidid can appear in this JSON, because adkey, idx and error are all
        // passed as null.
        sendEvent("reward_ad_clicked", slotId, null, buildFlowJsonWithBid(dspName, null, null, null, bidid));
    }

    public static void reportRewardFinish(String slotId, boolean isReward, String dspName, String adkey) {
        // The reward outcome is sent as the text "true" or "false" in the second slot. The JSON
        // has no idx.
        sendEvent("reward_ad_finish", slotId, String.valueOf(isReward), buildFlowJson(dspName, adkey, null, null));
    }

    public static void reportRewardInitFailed(String dspName, String msg) {
        sendEvent("reward_ad_init_failed", dspName, msg, null);
    }

    public static void reportRewardInit(String dspName) {
        sendEvent("reward_ad_init", dspName, null, null);
    }


    public static void reportRewardRequest(String dspName, String stage) {
        sendEvent("reward_ad_request", dspName, stage, null);
    }

    public static void reportRewardRequestShow(String dspName) {
        sendEvent("reward_ad_request_show", dspName, null, null);
    }

    public static void reportRewardLoadedByCallback(String dspName, String adkey) {
        sendEvent("reward_ad_loaded_by_callback", dspName, adkey, null);
    }

    public static void reportRewardShowByCallback(String dspName, String adkey) {
        sendEvent("reward_ad_show_by_callback", dspName, adkey, null);
    }

    /**
     * Calls sendAdEvent with no ad key and catches any Exception it throws. The message is logged
     * and the stack trace printed, so a failing analytics call does not reach the caller.
     */
    public static void sendAdEventSafely(String type, Map<String, String> extras) {
        try {
            sendAdEvent(type, null, extras);
        } catch (Exception exception) {
            LocalLog.w("sendAdEvent fail, " + exception.getMessage());

            exception.printStackTrace();
        }
    }

    /**
     * Adds each of idx, error, platform and adkey only when it is non-empty. For example, idx "1"
     * and error "timeout" give an object with just those two keys, and all-null input gives "{}".
     * If a JSONException escapes, the result stays "".
     */
    private static String buildFlowJson(String platform, String adkey, String idx, String error) {
        String result;
        JSONObject jsonObject = new JSONObject();
        result = "";
        try {
            putIfPresent(jsonObject, "idx", idx);
            putIfPresent(jsonObject, "error", error);
            putIfPresent(jsonObject, "platform", platform);
            putIfPresent(jsonObject, "adkey", adkey);
            result = jsonObject.toString();
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Works like buildFlowJson plus a "bidid" key taken from requestId. The interstitial
     * controller passes its per-flow session id here.
     */
    private static String buildFlowJsonWithBid(String platform, String adkey, String idx, String error, String requestId) {
        String result;
        JSONObject jsonObject = new JSONObject();
        result = "";
        try {
            putIfPresent(jsonObject, "idx", idx);
            putIfPresent(jsonObject, "error", error);
            putIfPresent(jsonObject, "platform", platform);
            putIfPresent(jsonObject, "adkey", adkey);
            if (!TextUtils.isEmpty(requestId)) {
                putIfPresent(jsonObject, "bidid", requestId);
            }
            result = jsonObject.toString();
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Skips null and empty values, so an absent field leaves no key at all rather than a null or
     * blank entry. The declared JSONException comes from JSONObject.put.
     */
    private static void putIfPresent(@NonNull JSONObject jsonObject, @NonNull String key, String value)
            throws JSONException {
        if (value != null && !value.isEmpty()) {
            jsonObject.put(key, value);
        }
    }
}
