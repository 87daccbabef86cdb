// Stand-in for the AppLovin SDK interface AppLovinAdLoadListener: load results.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
