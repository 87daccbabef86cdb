package mobi.melvono;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.velmetro.InterstitialAdCache;
import com.velmetro.InterstitialAdController;

import mobi.melvono.base.InterAdLoadListener;
import mobi.melvono.base.InterstitialAdData;

/**
 * Interstitial entry point: loads go through the slot's sequence flow, a loaded ad waits in
 * InterstitialAdCache until it is shown, and a shown ad leaves the cache.
 */
@LocalLogTag("InterstitialAd")
public class InterstitialAd {

    public static void loadAd(String slotId, InterAdLoadListener listener) {
        InterstitialAdController.loadInterstitialAd(slotId, listener);
    }

    /**
     * Only looks at the cache and never starts a load.
     */
    public static boolean isReady(String slotId) {
        InterstitialAdData adData = InterstitialAdCache.getInstance().get(slotId);
        return adData != null && adData.isReady();
    }

    public static void show(String slotId) {
        InterstitialAdData adData = InterstitialAdCache.getInstance().get(slotId);
        // A show with no ready ad only logs; no listener hears of it.
        if (adData == null || !adData.isReady()) {
            LocalLog.w("show failed, no ready ad for slotId: " + slotId);
            return;
        }
        // Removed before showing, so isReady turns false during display and a load made then fills
        // the slot afresh.
        InterstitialAdCache.getInstance().remove(slotId);
        adData.show();
    }
}
