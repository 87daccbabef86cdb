package mobi.melvono;

import com.velmetro.BannerAdController;

import mobi.melvono.base.BannerAdListener;

/**
 * Banner entry point: loads the slot's banner through its sequence flow.
 */
public class BannerAd {

    /**
     * Failures come back through listener.onError only. Nothing is returned.
     */
    public static void loadAd(String slotId, BannerAdListener listener) {
        BannerAdController.loadBannerAd(slotId, listener);
    }
}
