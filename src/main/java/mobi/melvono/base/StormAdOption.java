/*
 * Holds the ad host, publisher id, pub key, pub iv and the adup flag. Values are set through
 * chained Builder calls, and build copies them into a new option.
 */
package mobi.melvono.base;

/**
 * Control options for StormAd.
 */
public class StormAdOption {

    public final String adHost;
    public final String pubId;
    public final String pubKey;
    public final String pubIv;
    /**
     * Unlike the other fields, adup is not final and can be changed after build; the constructor
     * overwrites this initializer.
     */
    public boolean adup = false;

    /**
     * Copies the builder's current values, so later builder changes do not affect this instance.
     */
    public StormAdOption(Builder builder) {

        adHost = builder.adHost;
        pubId = builder.pubId;
        pubKey = builder.pubKey;
        pubIv = builder.pubIv;
        adup = builder.adup;
    }

    /**
     * The builder class
     */
    public static class Builder {

        /**
         * Host and id default to null while key and iv default to empty strings, so an unset value
         * is null for the first two and "" for the last two.
         */
        private String adHost = null;
        private String pubId = null;
        private String pubKey = "";
        private String pubIv = "";
        private boolean adup = false;

        public Builder setAdHost(String adHost) {
            this.adHost = adHost;
            return this;
        }

        public Builder setPubId(String pubId) {
            this.pubId = pubId;
            return this;
        }

        public Builder setPubKey(String pubKey) {
            this.pubKey = pubKey;
            return this;
        }

        public Builder setPubIv(String pubIv) {
            this.pubIv = pubIv;
            return this;
        }

        public Builder setAdup(boolean adup) {
            this.adup = adup;
            return this;
        }

        public StormAdOption build() {
            return new StormAdOption(this);
        }
    }
}
