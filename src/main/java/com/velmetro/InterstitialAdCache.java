/*
 * Holds at most one InterstitialAdData per slot id in a lazily created, process-wide instance,
 * guarded by double-checked locking on the volatile field. InterstitialAdController fills it after
 * each successful load. Entries stay until replaced or removed.
 */
package com.velmetro;

import java.util.HashMap;
import java.util.Map;

import mobi.melvono.base.InterstitialAdData;

public class InterstitialAdCache {

    private static volatile InterstitialAdCache instance = null;
    private Map<String ,InterstitialAdData> ads;

    public static InterstitialAdCache getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdCache.class) {
                if (instance == null) {
                    instance = new InterstitialAdCache();
                }
            }
        }
        return instance;
    }

    public InterstitialAdCache() {
        ads = new HashMap<>();
    }

    /**
     * A later put for the same slot replaces the earlier ad, so only the most recent load per slot
     * is kept.
     */
    public void put(String slotId, InterstitialAdData interstitialAdData) {
        if (ads.containsKey(slotId)) {
            ads.remove(slotId);
        }
        ads.put(slotId, interstitialAdData);
    }

    public InterstitialAdData get(String slotId) {
        return ads.get(slotId);
    }

    /**
     * Returns true only when a non-null ad was stored for the slot.
     */
    public boolean remove(String slotId) {
        return ads.remove(slotId) != null;
    }
}
