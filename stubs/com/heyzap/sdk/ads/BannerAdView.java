// Stand-in for the Heyzap SDK class BannerAdView: a banner view; a load fills (see HeyzapAds).
package com.heyzap.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {
    private final BannerOptions bannerOptions = new BannerOptions();
    private HeyzapAds.BannerListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerOptions getBannerOptions() {
        return bannerOptions;
    }

    public void setBannerListener(HeyzapAds.BannerListener listener) {
        this.listener = listener;
    }

    /**
     * The view stays empty here; the SDK's banner view shows the ad it loads.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (HeyzapAds.fills()) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdError(this, new HeyzapAds.BannerError("NO_FILL"));
            }
        });
    }
}
