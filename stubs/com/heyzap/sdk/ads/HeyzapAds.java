// Stand-in for the Heyzap SDK class HeyzapAds: start succeeds and fetches an interstitial and an
// incentivized ad. Fetches carry no id here, so a publisher id that contains "nofill" makes every
// fetch fail.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {
    public interface OnStatusListener {
        void onShow(String tag);

        void onClick(String tag);

        void onHide(String tag);

        void onFailedToShow(String tag);

        void onAvailable(String tag);

        void onFailedToFetch(String tag);

        void onAudioStarted();

        void onAudioFinished();
    }

    public interface OnIncentiveResultListener {
        void onComplete(String tag);

        void onIncomplete(String tag);
    }

    public interface NetworkCallbackListener {
        void onNetworkCallback(String network, String callback);
    }

    public interface BannerListener {
        void onAdError(BannerAdView banner, BannerError error);

        void onAdLoaded(BannerAdView banner);

        void onAdClicked(BannerAdView banner);
    }

    public enum CreativeSize {
        BANNER
    }

    public static class BannerError {
        private final String message;

        BannerError(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    static final String DEFAULT_TAG = "default";
    static String publisherId;

    public static void start(String id, Activity activity) {
        publisherId = id;
        InterstitialAd.fetch();
        IncentivizedAd.fetch();
    }

    static boolean fills() {
        return !String.valueOf(publisherId).contains("nofill");
    }

    /**
     * An empty body: no third-party logging is turned on, unlike the SDK.
     */
    public static void setThirdPartyVerboseLogging(boolean enabled) {
    }

    /**
     * The listener is dropped, so no network callbacks arrive, unlike the SDK.
     */
    public static void setNetworkCallbackListener(NetworkCallbackListener listener) {
    }
}
