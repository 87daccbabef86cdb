// Stand-in for the MoPub SDK class SdkConfiguration: the init settings and their builder.
package com.mopub.common;

public class SdkConfiguration {
    public static class Builder {
        /**
         * The ad unit id is dropped here; the SDK uses it at init.
         */
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
