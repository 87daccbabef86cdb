// Stand-in for the Heyzap SDK class BannerOptions: the banner sizes asked of each network.
package com.heyzap.sdk.ads;

public class BannerOptions {
    public void setAdmobBannerSize(HeyzapAds.CreativeSize size) {
    }

    public void setFacebookBannerSize(HeyzapAds.CreativeSize size) {
    }

    public void setGenericBannerSize(HeyzapAds.CreativeSize size) {
    }
}
