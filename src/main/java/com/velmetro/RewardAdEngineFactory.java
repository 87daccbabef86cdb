/*
 * Maps a DSP name from a sequence-flow item to a new reward engine for that network, comparing it
 * with DspType names in a fixed order. Each call builds a new engine from the item and the
 * caller's listeners. A name that matches none gives null, which the controller treats as an
 * unknown DSP and skips.
 */
package com.velmetro;

import android.content.Context;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.DspType;

public class RewardAdEngineFactory {

    public static AdEngine createEngine(Context context, String dspName, AdConfigBean.SequenceFlowItem item, AdLoadListener adLoadListener, AdShowListener adShowListener) {
        AdEngine adEngine = null;
        // Because the comparison starts from the constant, a null dspName falls through every
        // branch and returns null instead of throwing.
        if(DspType.ADMOB_REWARD.toString().equals(dspName)) {
            adEngine = new AdmobRewardEngine(context, item, adLoadListener, adShowListener);
        } else if(DspType.MOPUB_REWARD.toString().equals(dspName)) {
            adEngine = new MoPubRewardAdEngine(context, item, adLoadListener, adShowListener);
        } else if(DspType.FACEBOOK_REWARD.toString().equals(dspName)) {
            adEngine = new FacebookRewardEngine(context, item, adLoadListener, adShowListener);
        } else if(DspType.VUNGLE_REWARD.toString().equals(dspName)) {
            adEngine = new VungleRewardAdEngine(context, item, adLoadListener, adShowListener);
        } else if(DspType.UNITY_REWARD.toString().equals(dspName)) {
            adEngine = new UnityRewardAdEngine(context, item, adLoadListener, adShowListener);
        } else if(DspType.IRONSOURCE_REWARD.toString().equals(dspName)) {
            adEngine = new IronSourceRewardAdEngine(context, item, adLoadListener, adShowListener);
        } else if(DspType.APPLOVIN_REWARD.toString().equals(dspName)) {
            adEngine = new ApplovinRewardAdEngine(context, item, adLoadListener, adShowListener);
        } else if(DspType.ADCOLONY_REWARD.toString().equals(dspName)) {
            // The AdColony reward engine shares AdcolonyRewardAdManager's singleton state, so
            // engines created for the same zone replace each other in its engine map.
            adEngine = new AdcolonyRewardAdEngine(context, item, adLoadListener, adShowListener);
        } else if(DspType.FYBER_REWARD.toString().equals(dspName)) {
            adEngine = new FyberRewardEngine(context, item, adLoadListener, adShowListener);
        }
        return adEngine;
    }

}
