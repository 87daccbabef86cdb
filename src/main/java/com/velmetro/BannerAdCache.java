/*
 * Holds at most one BannerAdData per slot id in a process-wide instance. The instance is created
 * lazily with double-checked locking on the volatile field, and the entries live in a HashMap.
 */
package com.velmetro;

import java.util.HashMap;
import java.util.Map;

import mobi.melvono.base.BannerAdData;

public class BannerAdCache {

    private static volatile BannerAdCache instance = null;
    private Map<String ,BannerAdData> ads;

    public static BannerAdCache getInstance() {
        if (instance == null) {
            synchronized (BannerAdCache.class) {
                if (instance == null) {
                    instance = new BannerAdCache();
                }
            }
        }
        return instance;
    }

    public BannerAdCache() {
        ads = new HashMap<>();
    }

    /**
     * A second put for the same slot replaces the earlier entry.
     */
    public void put(String slotId, BannerAdData unit) {
        if (ads.containsKey(slotId)) {
            ads.remove(slotId);
        }
        ads.put(slotId, unit);
    }

    public BannerAdData get(String slotId) {
        return ads.get(slotId);
    }

    /**
     * Returns true only when a non-null entry was stored for the slot.
     */
    public boolean remove(String slotId) {
        return ads.remove(slotId) != null;
    }
}
