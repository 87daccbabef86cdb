/*
 * Connects a Unity game to the SDK. initSdk records the Unity game object's name and builds the
 * option for StormSdk.init. Load, ready and show calls for interstitial and reward ads are passed
 * on to InterstitialAd and RewardAd. Each ad event is turned by sendMsg into a JSON string with
 * functionName, slotId, error and isReward. That string is delivered with
 * UnityPlayer.UnitySendMessage to a callback method on the game object, chosen by ad type.
 * gameObject is shared static state, so initSdk must run before any event for messages to reach a
 * named object.
 */
package mobi.melvono;

import android.content.Context;
import android.text.TextUtils;

import com.rendalia.ll.LocalLog;
import com.unity3d.player.UnityPlayer;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.InterAdLoadListener;
import mobi.melvono.base.InterstitialAdData;
import mobi.melvono.base.StormAdOption;

import org.json.JSONException;
import org.json.JSONObject;

public class StormSdkH {
    /**
     * Set by initSdk and read by every sendMsg call; it stays null until initSdk runs.
     */
    public static String gameObject;
    // unity callback
    public static final String unityInterstitialCB = "AndroidInterstitialAdsCallBack";
    public static final String unityRewardCB = "AndroidRewardAdsCallBack";
    public static final String unityBannerCB = "AndroidBannerAdsCallBack";
    // reward
    public static final String reward_onLoad = "onLoad";
    public static final String reward_onLoadError = "onLoadError";
    public static final String reward_onShowError = "onShowError";
    public static final String reward_onStart = "onStart";
    public static final String reward_onFinish = "onFinish";
    public static final String reward_onClick = "onClick";
    // interstitial
    public static final String interstitial_onAdLoaded = "onAdLoaded";
    public static final String interstitial_onAdClosed = "onAdClosed";
    public static final String interstitial_onAdClicked = "onAdClicked";
    public static final String interstitial_onAdOpened = "onAdOpened";
    public static final String interstitial_onError = "onError";
    // banner
    public static final String banner_onAdLoaded = "onAdLoaded";
    public static final String banner_onAdClosed = "onAdClosed";
    public static final String banner_onAdClicked = "onAdClicked";
    public static final String banner_onError = "onError";


    /**
     * gameObject is stored even if init then fails. StormSdk.init's boolean result is not checked,
     * so Unity gets no message about a failed init.
     */
    public static void initSdk(String unityGameObject, final Context context, String host, String pubId, String pubKey) {
        gameObject = unityGameObject;
        StormAdOption sdkOption = new StormAdOption.Builder()
                .setAdHost(host)
                .setPubId(pubId)
                .setPubKey(pubKey)
                .setPubIv("")
                .build();
        StormSdk.init(context, sdkOption);
    }

    public static void loadInterstitialAd(String slotId) {
        // Each interstitial event maps to one message on the interstitial callback. The loaded ad
        // data itself is not passed to Unity.
        InterstitialAd.loadAd(slotId, new InterAdLoadListener() {
            @Override
            public void onError(String slotId, String errorMsg) {
                sendMsg(unityInterstitialCB, interstitial_onError, slotId, errorMsg, false);
            }

            @Override
            public void onAdLoaded(String slotId, InterstitialAdData adData) {
                sendMsg(unityInterstitialCB, interstitial_onAdLoaded, slotId, "", false);
            }

            @Override
            public void onAdClosed(String slotId) {
                sendMsg(unityInterstitialCB, interstitial_onAdClosed, slotId, "", false);
            }

            @Override
            public void onAdClicked(String slotId) {
                sendMsg(unityInterstitialCB, interstitial_onAdClicked, slotId, "", false);
            }

            @Override
            public void onAdOpened(String slotId) {
                sendMsg(unityInterstitialCB, interstitial_onAdOpened, slotId, "", false);
            }
        });
    }

    /**
     * The answer comes straight from InterstitialAd, with no message sent to Unity.
     */
    public static boolean isInterstitialAdReady(String slotId) {
        return InterstitialAd.isReady(slotId);
    }

    public static void showInterstitialAd(String slotId) {
        InterstitialAd.show(slotId);
    }

    public static void loadRewardAd(String slotId) {
        // Only load outcomes are reported here. Show events come from the listener given in
        // showRewardAd.
        RewardAd.loadAd(slotId, new AdLoadListener() {
            @Override
            public void onLoad(String slotId) {
                sendMsg(unityRewardCB, reward_onLoad, slotId, "", false);
            }

            @Override
            public void onError(String slotId, String errorMsg) {
                sendMsg(unityRewardCB, reward_onLoadError, slotId, errorMsg, false);
            }

        });
    }

    public static boolean isRewardAdReady(String slotId) {
        return RewardAd.isReady(slotId);
    }

    public static void showRewardAd(String slotId) {
        // Each show event becomes a message on the reward callback.
        RewardAd.show(slotId, new AdShowListener() {
            @Override
            public void onStart(String slotId) {
                sendMsg(unityRewardCB, reward_onStart, slotId, "", false);
            }

            @Override
            public void onFinish(String slotId, boolean isReward) {
                // The only message whose isReward can be true, because it carries the listener's
                // reward flag.
                sendMsg(unityRewardCB, reward_onFinish, slotId, "", isReward);
            }

            @Override
            public void onError(String slotId, String errorMsg) {
                sendMsg(unityRewardCB, reward_onShowError, slotId, errorMsg, false);
            }

            @Override
            public void onClick(String slotId) {
                sendMsg(unityRewardCB, reward_onClick, slotId, "", false);
            }
        });
    }


    /**
     * For example, sendMsg(unityRewardCB, reward_onFinish, "s1", "", true) sends JSON with
     * functionName onFinish, slotId s1, an empty error and isReward as the string "true" to the
     * method AndroidRewardAdsCallBack. isReward is always sent as a string rather than a JSON
     * boolean.
     */
    public static void sendMsg(String unityCallback, String functionName, String slotId, String err, boolean isReward) {
        try {
            JSONObject result = new JSONObject();
            result.put("functionName", functionName);
            result.put("slotId", slotId);
            result.put("error", err);
            result.put("isReward", String.valueOf(isReward));
            String msg = result.toString();
            LocalLog.d("sendMsg, gameObject: " + gameObject + ", result: " + result.toString());
            if (!TextUtils.isEmpty(msg)) {
                UnityPlayer.UnitySendMessage(gameObject, unityCallback, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
