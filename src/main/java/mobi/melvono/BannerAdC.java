/*
 * Loads a banner ad for a slot through BannerAd and forwards every load event to the caller's
 * listener unchanged. On load it caches the ad data in BannerAdCache under the slot id. It then
 * attaches the ad's view to the root FrameLayout of the activity held by ComponentHolder, centred
 * horizontally at the top or bottom edge. destroyAd depends on that cache entry: it looks the view
 * up by slot id, detaches it on StormSdk's main-looper handler and then drops the entry.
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

@LocalLogTag("BannerAdC")
public class BannerAdC {
    /**
     * Position codes for showAd. Only POSITION_TOP is tested, so POSITION_BOTTOM or any other
     * value places the banner at the bottom.
     */
    public static final int POSITION_TOP = 1;
    public static final int POSITION_BOTTOM = 2;
    /**
     * A single id generated once when the class loads and given to every banner view this class
     * attaches. showAdView finds the previous banner by this id and replaces it, so repeated loads
     * don't stack banners.
     */
    private static final int banner_view_id = View.generateViewId();

    public static void showAd(final String slotId, final int position, final BannerAdListener listener) {
        BannerAd.loadAd(slotId, new BannerAdListener() {
            @Override
            public void onAdLoaded(String slotId, BannerAdData adData) {
                // The caller is notified before the data is cached and the view attached. A
                // destroyAd called from inside this callback cannot yet see the new data.
                listener.onAdLoaded(slotId, adData);
                // destroyAd later finds the view through this entry. The entry is stored even when
                // showAdView below fails to attach the view.
                BannerAdCache.getInstance().put(slotId, adData);
                showAdView(adData, position);
            }

            @Override
            public void onAdClosed(String slotId) {
                listener.onAdClosed(slotId);
            }

            @Override
            public void onAdClicked(String slotId) {
                listener.onAdClicked(slotId);
            }

            @Override
            public void onError(String slotId, String errorMsg) {
                listener.onError(slotId, errorMsg);
            }
        });
    }

    /**
     * The null checks run on the calling thread, while detaching the view is posted to the
     * main-looper handler. The try block covers only the post, so an exception thrown inside run()
     * is not caught here.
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
                    // The entry is dropped only after its view has been detached, and only when
                    // the checks above passed.
                    BannerAdCache.getInstance().remove(slotId);
                }
            });
        } catch (Exception e) {
            LocalLog.w("destroyAd failed, exception: " + e.toString());
        }
    }

    /**
     * Returns with a warning when the ad has no view or no activity is held. Any exception thrown
     * while laying out the view is logged rather than thrown.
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
            // TOUTIAO_BANNER ads get a fixed 320 by 50 dp size converted to pixels. Every other
            // platform keeps wrap_content in both directions.
            if (adData.platform.equals(DspType.TOUTIAO_BANNER.toString())) {
                width = AdUtils.dpToPx(ComponentHolder.getContext(), 320.0F);
                height = AdUtils.dpToPx(ComponentHolder.getContext(), 50.0F);
            }
            // The decor view's root is cast to FrameLayout so that layout gravity can place the
            // banner. A root of another type throws ClassCastException, which the catch below
            // logs.
            FrameLayout rootView = (FrameLayout) unityActivity.getWindow().getDecorView().getRootView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            // For example, position 1 gives CENTER_HORIZONTAL|TOP, while position 2 gives
            // CENTER_HORIZONTAL|BOTTOM.
            params.gravity = Gravity.CENTER_HORIZONTAL | ((position == POSITION_TOP) ? Gravity.TOP : Gravity.BOTTOM);
            // The earlier banner from this class is removed before the new one is added, so
            // normally only one stays in the layout.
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
