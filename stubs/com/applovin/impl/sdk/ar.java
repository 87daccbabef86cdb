// Stand-in for the AppLovin SDK internal ad class that AppLovinInterstitialActivity shows.
package com.applovin.impl.sdk;

public class ar {
}
