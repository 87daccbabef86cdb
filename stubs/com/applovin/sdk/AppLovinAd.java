// Stand-in for the AppLovin SDK interface AppLovinAd: a loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
    String getZoneId();
}
