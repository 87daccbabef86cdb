// Stand-in for the Unity Ads SDK class UnityAds: init succeeds, then every placement whose id does
// not contain "nofill" is ready (the SDK loads by itself; placements asked for before that are
// told through onUnityAdsReady); show starts and completes the ad.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    /**
     * Only COMPLETED here; the SDK also has ERROR and SKIPPED.
     */
    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        VIDEO_PLAYER_ERROR,
        INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED,
        FILE_IO_ERROR,
        DEVICE_ID_ERROR,
        SHOW_ERROR,
        INTERNAL_ERROR
    }

    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static boolean loaded;
    private static final Set<String> asked = new HashSet<>();

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        initialized = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            for (String placementId : new ArrayList<>(asked)) {
                if (!placementId.contains("nofill")) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        asked.add(placementId);
        return loaded && !placementId.contains("nofill");
    }

    public static void show(Activity activity, String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
