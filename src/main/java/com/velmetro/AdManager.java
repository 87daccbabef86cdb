/*
 * Holds per-network SDK state and a list of engines keyed by ad unit id, so that SDK callbacks,
 * which carry only the unit or zone id, can be routed back to the engine waiting on it. addEngine
 * replaces an earlier entry for the same id. Subclasses supply loadConfig and preloadAds.
 */
package com.velmetro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import mobi.melvono.base.ComponentHolder;

public abstract class AdManager {
    private Context context;
    protected Handler mainHandler;
    protected List<Pair<String, AdEngine>> engines;

    protected abstract void preloadAds();

    protected abstract boolean loadConfig();

    protected Context getContext() {
        return context;
    }

    public AdManager() {
        context = ComponentHolder.getContext();
        // A handler on the main looper lets subclasses schedule retries on the UI thread, whatever
        // thread an SDK callback arrives on.
        mainHandler = new Handler(Looper.getMainLooper());
        engines = new ArrayList<>();
    }

    public void addEngine(String adUnitId, AdEngine adEngine) {

        // Replace any engine already registered for this ad unit
        AdEngine engine = getEngine(adUnitId);
        if (engine != null) {
            removeEngine(adUnitId);
        }

        // Appending after the removal above gives each id a single entry, and getEngine returns
        // the engine registered most recently.
        engines.add(Pair.create(adUnitId, adEngine));
    }

    public boolean removeEngine(String adUnitId) {
        boolean result = false;
        for (Pair<String, AdEngine> engine : engines) {
            if (engine.first.equals(adUnitId)) {
                // The loop breaks right after removing, so the for-each iterator never advances
                // over the changed list, which would throw ConcurrentModificationException.
                engines.remove(engine);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first engine for adUnitId, or null when none is registered.
     */
    protected AdEngine getEngine(String adUnitId) {
        for (Pair<String, AdEngine> engine : engines) {
            if (engine.first.equals(adUnitId)) {
                return engine.second;
            }
        }
        return null;
    }

}
