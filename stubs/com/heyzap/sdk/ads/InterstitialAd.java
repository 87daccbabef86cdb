// Stand-in for the Heyzap SDK class InterstitialAd: the one interstitial of the app; a fetch fills
// (see HeyzapAds); display shows and hides it, then fetches the next one.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static HeyzapAds.OnStatusListener statusListener;
    private static boolean available;

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        statusListener = listener;
    }

    public static void fetch() {
        new Handler(Looper.getMainLooper()).post(() -> {
            available = HeyzapAds.fills();
            if (statusListener != null) {
                if (available) {
                    statusListener.onAvailable(HeyzapAds.DEFAULT_TAG);
                } else {
                    statusListener.onFailedToFetch(HeyzapAds.DEFAULT_TAG);
                }
            }
        });
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void display(Activity activity) {
        available = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            statusListener.onShow(HeyzapAds.DEFAULT_TAG);
            statusListener.onHide(HeyzapAds.DEFAULT_TAG);
            fetch();
        });
    }
}
