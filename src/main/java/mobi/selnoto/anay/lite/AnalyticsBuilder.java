/*
 * A plain holder of the values AnalyticsSdk.init reads. Its nested Builder fills one instance
 * through chained setters and hands that same instance back from build.
 */
package mobi.selnoto.anay.lite;

/**
 * Settings for AnalyticsSdk.init; fields without a setter keep their defaults.
 */
public class AnalyticsBuilder {
    public String analyticsUrl;
    public String appsFlyerKey;
    public String fcmSendId;
    public String trafficId;
    public String installChannel;
    public String channel = "";
    public String referrer;
    public String source;
    public String googleAdId;
    public String buglyAppId;
    public boolean buglyDebugMode = false;
    public String appId;
    public String encodeKey;
    public String decodeKey;
    // 0 means unset: DeviceInfo.getAppVersionCode then reads the installed version.
    public int appVersionCode = 0;
    /**
     * On by default, like the StatSettings flag of the same name that InstallReporter checks
     * before sending the install record.
     */
    public boolean uploadInstallAndAds = true;
    /**
     * Null by default; no setter fills it, so it can only be assigned directly.
     */
    public String[] ignoreActs;

    public static class Builder {
        /**
         * The single instance every setter writes into. build returns it uncopied, so setter calls
         * after build still change the built object, and one Builder never yields two separate
         * objects.
         */
        private final AnalyticsBuilder builder = new AnalyticsBuilder();

        public Builder setAnalyticsUrl(String analyticsUrl) {
            builder.analyticsUrl = analyticsUrl;
            return this;
        }

        public Builder setAppsFlyerKey(String appsFlyerKey) {
            builder.appsFlyerKey = appsFlyerKey;
            return this;
        }

        public Builder setTrafficId(String trafficId) {
            builder.trafficId = trafficId;
            return this;
        }

        public Builder setInstallChannel(String installChannel) {
            builder.installChannel = installChannel;
            return this;
        }

        public Builder setBuglyAppId(String buglyAppId) {
            builder.buglyAppId = buglyAppId;
            return this;
        }

        public Builder setAppId(String appId) {
            builder.appId = appId;
            return this;
        }

        public Builder setEncodeKey(String encodeKey) {
            builder.encodeKey = encodeKey;
            return this;
        }

        public Builder setDecodeKey(String decodeKey) {
            builder.decodeKey = decodeKey;
            return this;
        }

        public AnalyticsBuilder build() {
            return builder;
        }
    }
}
