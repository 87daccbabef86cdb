package mobi.melvono.base;

/**
 * Banner callbacks; every one names the slot, only onAdLoaded passes the loaded data.
 */
public interface BannerAdListener {

    void onAdLoaded(String slotId, BannerAdData adData);

    void onAdClosed(String slotId);

    void onAdClicked(String slotId);

    /**
     * Can come more than once for one load: once for each flow that fails, then once when the flow
     * runs out.
     */
    void onError(String slotId, String errorMsg);
}
