/*
 * Forwards load, isReady and show to RewardAdController.operateAd with the application context
 * from ComponentHolder, so ComponentHolder.init must run first. Each call passes only the listener
 * its action uses and null for the other.
 */
package mobi.melvono;

import com.velmetro.AdEngine;
import com.velmetro.RewardAdController;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.ComponentHolder;

/**
 * Reward entry point: each call runs one action over the slot's sequence flow.
 */
public class RewardAd {

    public static void loadAd(String slotId, AdLoadListener listener) {
        RewardAdController.operateAd(ComponentHolder.getContext(), slotId, listener, null, AdEngine.AdAction.ACTION_LOAD);
    }

    public static boolean isReady(String slotId) {
        // The only call that uses the boolean result of operateAd.
        return RewardAdController.operateAd(ComponentHolder.getContext(), slotId, null, null, AdEngine.AdAction.ACTION_ISREADY);
    }

    public static void show(String slotId, AdShowListener listener) {
        RewardAdController.operateAd(ComponentHolder.getContext(), slotId, null, listener, AdEngine.AdAction.ACTION_SHOW);
    }
}
