package mobi.selnoto.anay.lite;

/**
 * Told once AppsFlyer's install conversion data arrives, see AnalyticsSdk.registerAFConversionListener.
 */
public interface AppsFlyerConversionListener {
    /**
     * isFirstLaunch arrives as text, not a boolean.
     */
    void onInstallConversionDataLoaded(boolean isOrganic, String isFirstLaunch);
}
