/*
 * Records each ad callback it receives as one string per call, appended in call order to a
 * synchronized list. Tests then check one entry with has, or compare the whole list.
 */
package mobi.melvono;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.BannerAdData;
import mobi.melvono.base.BannerAdListener;
import mobi.melvono.base.InterAdLoadListener;
import mobi.melvono.base.InterstitialAdData;

/** Test listener for every ad callback: records each one as "event slotId [detail]". */
public class AdEvents implements InterAdLoadListener, BannerAdListener, AdLoadListener, AdShowListener {
    /**
     * Each add and contains call is synchronized. Entries keep call order, so a shown interstitial
     * gives ["loaded 2001 FacebookInterstitial", "opened 2001", "closed 2001"].
     */
    public final List<String> list = Collections.synchronizedList(new ArrayList<>());

    /**
     * Matches a whole entry only. has("closed 2001") works, but has("loaded 2001") misses "loaded
     * 2001 AdmobBanner" because the platform is part of the entry.
     */
    public boolean has(String event) {
        return list.contains(event);
    }

    /**
     * Both onAdLoaded overloads append the data's platform, so the entry names the network that
     * filled the slot.
     */
    @Override public void onAdLoaded(String slotId, InterstitialAdData data) { list.add("loaded " + slotId + " " + data.platform); }
    @Override public void onAdLoaded(String slotId, BannerAdData data) { list.add("loaded " + slotId + " " + data.platform); }
    @Override public void onAdOpened(String slotId) { list.add("opened " + slotId); }
    @Override public void onAdClosed(String slotId) { list.add("closed " + slotId); }
    @Override public void onAdClicked(String slotId) { list.add("clicked " + slotId); }
    /**
     * The message follows the slot id after a space, so the error text becomes part of the entry.
     */
    @Override public void onError(String slotId, String msg) { list.add("error " + slotId + " " + msg); }
    @Override public void onLoad(String slotId) { list.add("load " + slotId); }
    @Override public void onStart(String slotId) { list.add("start " + slotId); }
    /**
     * The boolean is printed as true or false, as in "finish 1001 true".
     */
    @Override public void onFinish(String slotId, boolean isReward) { list.add("finish " + slotId + " " + isReward); }
    @Override public void onClick(String slotId) { list.add("click " + slotId); }
}
