package mobi.melvono.base;

/**
 * Every callback names the platform that raised it; only onAdLoaded passes the loaded data.
 */
public interface InterAdLoadListener {

    void onAdClicked(String platform);

    void onAdLoaded(String platform, InterstitialAdData data);

    void onAdOpened(String platform);

    void onAdClosed(String platform);

    void onError(String platform, String msg);
}
