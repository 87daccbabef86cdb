package mobi.melvono.base;

/**
 * Every callback names the slot it belongs to; only onAdLoaded passes the loaded data.
 */
public interface InterAdLoadListener {

    void onAdClicked(String slotId);

    void onAdLoaded(String slotId, InterstitialAdData data);

    void onAdOpened(String slotId);

    void onAdClosed(String slotId);

    void onError(String slotId, String msg);
}
