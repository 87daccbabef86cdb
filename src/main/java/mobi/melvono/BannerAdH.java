/*
 * Loads, caches, attaches and destroys banners in the same way as BannerAdC, but also reports each
 * load event to the Unity game object. After the caller's listener runs, the event goes out as a
 * JSON message through StormSdkH.sendMsg to the banner callback method. Its view id is generated
 * separately from BannerAdC's, so a banner from each class can sit in the root layout at once
 * without one replacing the other. As in BannerAdC, destroyAd only finds views whose ad data
 * showAd has cached under the slot id.
 */
package mobi.melvono;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.velmetro.AdUtils;
import com.velmetro.BannerAdCache;
import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import mobi.melvono.base.BannerAdData;
import mobi.melvono.base.BannerAdListener;
import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;

@LocalLogTag("BannerAdH")
public class BannerAdH {
    /**
     * Only POSITION_TOP is tested, so any other value places the banner at the bottom edge.
     */
    public static final int POSITION_TOP = 1;
    public static final int POSITION_BOTTOM = 2;
    /**
     * A view id shared by every banner this class attaches and distinct from BannerAdC's.
     * showAdView finds and removes the previous banner by this id before adding the next one.
     */
    private static final int banner_view_id = View.generateViewId();

    public static void showAd(final String slotId, final int position, final BannerAdListener listener) {
        BannerAd.loadAd(slotId, new BannerAdListener() {
            @Override
            public void onAdLoaded(String slotId, BannerAdData adData) {
                // Order on load: the caller hears the event first, then the data is cached, the
                // view is attached and Unity is told. A failure inside showAdView is logged there
                // and does not stop the Unity message.
                listener.onAdLoaded(slotId, adData);
                BannerAdCache.getInstance().put(slotId, adData);
                showAdView(adData, position);
                // The banner messages pass an empty error and isReward false, except onError,
                // which passes the error text.
                StormSdkH.sendMsg(StormSdkH.unityBannerCB, StormSdkH.banner_onAdLoaded, slotId, "", false);
            }

            @Override
            public void onAdClosed(String slotId) {
                listener.onAdClosed(slotId);
                StormSdkH.sendMsg(StormSdkH.unityBannerCB, StormSdkH.banner_onAdClosed, slotId, "", false);
            }

            @Override
            public void onAdClicked(String slotId) {
                listener.onAdClicked(slotId);
                StormSdkH.sendMsg(StormSdkH.unityBannerCB, StormSdkH.banner_onAdClicked, slotId, "", false);
            }

            @Override
            public void onError(String slotId, String errorMsg) {
                listener.onError(slotId, errorMsg);
                // The error text from the loader reaches Unity unchanged in the error field.
                StormSdkH.sendMsg(StormSdkH.unityBannerCB, StormSdkH.banner_onError, slotId, errorMsg, false);
            }
        });
    }

    /**
     * The checks run on the caller's thread, and the detach is posted to StormSdk's main-looper
     * handler. The catch covers only posting, not the work inside run().
     */
    public static void destroyAd(final String slotId) {
        final Activity activity = ComponentHolder.getUnityActivity();
        final BannerAdData adData = BannerAdCache.getInstance().get(slotId);
        if (activity == null || adData == null || adData.getAdView() == null) {
            LocalLog.w("destroyAd failed, activity or adData or adView is null");
            return;
        }
        try {
            StormSdk.handler.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().getRootView();
                    rootView.removeView(adData.getAdView());
                    // The cache entry is removed only after its view is detached.
                    BannerAdCache.getInstance().remove(slotId);
                }
            });
        } catch (Exception e) {
            LocalLog.w("destroyAd failed, exception: " + e.toString());
        }
    }

    /**
     * Returns with a warning when the ad has no view or no activity is held. Other exceptions from
     * casting or adding the view are logged, not thrown.
     */
    private static void showAdView(BannerAdData adData, int position) {
        final View adView = adData.getAdView();
        final Activity unityActivity = ComponentHolder.getUnityActivity();
        if (adView == null || unityActivity == null) {
            LocalLog.w("showAdView failed, view or activity is null");
            return;
        }

        try {
            int width = FrameLayout.LayoutParams.WRAP_CONTENT;
            int height = FrameLayout.LayoutParams.WRAP_CONTENT;
            adView.setId(banner_view_id);
            LocalLog.d("adView.id: " + adView.getId());
            // Only TOUTIAO_BANNER ads get a fixed 320 by 50 dp size. Other platforms use
            // wrap_content.
            if (adData.platform.equals(DspType.TOUTIAO_BANNER.toString())) {
                width = AdUtils.dpToPx(ComponentHolder.getContext(), 320.0F);
                height = AdUtils.dpToPx(ComponentHolder.getContext(), 50.0F);
            }
            FrameLayout rootView = (FrameLayout) unityActivity.getWindow().getDecorView().getRootView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            // For example, POSITION_TOP gives CENTER_HORIZONTAL|TOP, and any other value gives
            // CENTER_HORIZONTAL|BOTTOM.
            params.gravity = Gravity.CENTER_HORIZONTAL | ((position == POSITION_TOP) ? Gravity.TOP : Gravity.BOTTOM);
            // An earlier banner from this class is removed before the new one is added, so banners
            // don't pile up.
            View existAdView = rootView.findViewById(banner_view_id);
            if (existAdView != null) {
                rootView.removeView(existAdView);
            }
            rootView.addView(adView, params);
        } catch (Exception e) {
            LocalLog.w("showAdView failed, exception: " + e.toString());
        }
    }
}
