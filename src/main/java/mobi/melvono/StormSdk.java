/*
 * Sets up the ad SDK once per process. init keeps the application context, checks that the option
 * has a host and pub id, and then starts ComponentHolder, the ad and guide config managers and the
 * reporters in order. It sets the flag that requestAd checks only if none of them throws. A
 * main-looper Handler is shared with the banner classes for view work and relays AdConfigManager's
 * config updates to ConfigRefresher. requestAd returns guide update infos that are already held,
 * or asks GuideUpdateManager to load them.
 */
package mobi.melvono;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velmetro.AdConfigManager;
import com.velmetro.AdEventReporter;
import com.velmetro.AdInfoReporter;
import com.velmetro.ConfigRefresher;
import com.velmetro.GuideConfigManager;
import com.velmetro.GuideUpdateManager;
import com.velmetro.GuideVideoConfigManager;
import com.velmetro.SignatureUtil;
import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import java.util.List;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.GuideConfigBean;
import mobi.melvono.base.StormAdOption;

@LocalLogTag("StormSdk")
public class StormSdk {

    static {
        // Static blocks and initializers run in textual order, so this block runs when the class
        // first loads, before the fields below are set and before init can run.
        SignatureUtil.dispatchSlots();
    }
    private static Context mContext;
    private static boolean isInitSuccess = false;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread. BannerAdC and
     * BannerAdH post their view removals here.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    private static AdConfigManager.ConfigUpdateCallback configUpdateListener = new AdConfigManager.ConfigUpdateCallback() {
        @LocalLogTag("StormSdk")
        @Override
        public void onConfigUpdate() {
            LocalLog.d("onConfigUpdate");
            // The refresh is posted to the main thread whatever thread AdConfigManager reports
            // from.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ConfigRefresher.refresh();
                }
            });
        }
    };

    /**
     * Returns true at once after an earlier success. A failed call leaves the flag false, so a
     * later call tries again.
     */
    public static boolean init(final Context context, StormAdOption option) {
        if (isInitSuccess) {
            Log.w("Storm", "StormSdk has been initialized ");
            return true;
        }
        mContext = context.getApplicationContext();
        try {
            // A missing host or pub id returns false before any manager starts. Other option
            // fields are not checked here.
            if (option.adHost == null || option.pubId == null) {
                LocalLog.e("host and pubId must be setted");
                return false;
            }
            LocalLog.d("check param: " + option.adHost + " " + option.pubId);
            // If any step below throws, init returns false and the flag stays unset, but the steps
            // that already ran are not undone.
            ComponentHolder.init(mContext);
            AdConfigManager.init(mContext, option, configUpdateListener);
            GuideConfigManager.init(mContext, option);
            GuideVideoConfigManager.init(mContext, option);
            AdInfoReporter.getInstance().init(mContext);
            AdEventReporter.reportInit();
        } catch (Exception e) {
            LocalLog.e("init failed");
            e.printStackTrace();
            return false;
        }
        isInitSuccess = true;
        return true;
    }

    public static boolean isInitialized() {
        return isInitSuccess;
    }


    public static void requestAd(String slotId, final StormSdk.BottomAdListener listener) {

        // The infos are fetched before the init check. If the SDK is not initialised they are
        // discarded and the listener is never called.
        List<GuideConfigBean.UpdateInfo> updates = GuideUpdateManager.getInstance().getUpdateInfos();
        if (!isInitialized()) {
            LocalLog.w("sdk not init");
            return;
        }
        // A non-empty list is delivered synchronously. A null or empty list hands the same
        // listener to loadGuideAd.
        if (updates != null && updates.size() != 0) {
            listener.onLoadSuccess(slotId, updates);
        } else {
            LocalLog.d("Bottom ad no fill , handle requestAd");
            GuideUpdateManager.loadGuideAd(slotId, listener);
        }
    }

    /**
     * Callback for requestAd: onLoadSuccess receives the guide update infos for the slot, and
     * onLoadError receives a message.
     */
    public interface BottomAdListener {
        void onLoadSuccess(String slotId, List<GuideConfigBean.UpdateInfo> updateInfos);

        void onLoadError(String slotId, String errorMsg);
    }
}
