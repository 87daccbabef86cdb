// Stand-in for the AppLovin SDK class AppLovinInterstitialActivity: the activity a shown ad runs
// in, with the ad it shows.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.impl.sdk.ar;

public class AppLovinInterstitialActivity extends Activity {
    public ar currentAd;
}
