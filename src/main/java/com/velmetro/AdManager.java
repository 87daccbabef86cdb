package com.velmetro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import mobi.melvono.base.ComponentHolder;

/**
 * Per-dsp registry that routes SDK callbacks to the engine registered under a key. The key is the
 * ad unit or zone id, and each key has at most one engine.
 */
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
        // Delayed work posted here runs on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        engines = new ArrayList<>();
    }

    public void addEngine(String slotId, AdEngine adEngine) {

        // Replace any engine already registered for this slot
        AdEngine engine = getEngine(slotId);
        if (engine != null) {
            removeEngine(slotId);
        }

        engines.add(Pair.create(slotId, adEngine));
    }

    public boolean removeEngine(String slotId) {
        boolean result = false;
        // Only the first match is removed, and the loop stops right after. Removing inside a
        // foreach and then continuing would throw ConcurrentModificationException.
        for (Pair<String, AdEngine> engine : engines) {
            if (engine.first.equals(slotId)) {
                engines.remove(engine);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first engine for slotId, or null when none is registered.
     */
    protected AdEngine getEngine(String slotId) {
        for (Pair<String, AdEngine> engine : engines) {
            if (engine.first.equals(slotId)) {
                return engine.second;
            }
        }
        return null;
    }

}
