/*
 * Maps a configured dsp name to an interstitial engine by exact, case-sensitive comparison with
 * each DspType's toString value, checked in a fixed order. Nine networks are recognised, and the
 * first match wins. A name that matches none of them, null included, yields null.
 * InterstitialAdController then reports an unknown dsp name, calls the listener's onError and
 * moves on to the next flow entry. Supporting another network means adding a DspType check and an
 * engine here; otherwise its flow entries are always skipped. The requested name is logged before
 * matching, so a skipped entry can be traced in the local log.
 */
package com.velmetro;

import android.content.Context;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import mobi.melvono.base.DspType;

@LocalLogTag("InterstitialAdEngineFactory")
public class InterstitialAdEngineFactory {

    public static InterstitialAdEngine createEngine(final Context context,
                                                    final String dspName,
                                                    final AdConfigBean.SequenceFlowItem flow) {
        LocalLog.d("createAdEngine " + dspName);
        if (DspType.ADMOB_INTERSTITIAL.toString().equals(dspName)) {
            return new AdmobInterstitialEngine(context, flow);
        }

        if (DspType.FACEBOOK_INTERSTITIAL.toString().equals(dspName)) {
            return new FacebookInterstitialEngine(context, flow);
        }

        if (DspType.MOPUB_INTERSTITIAL.toString().equals(dspName)) {
            return new MoPubInterstitialEngine(context, flow);
        }

        if (DspType.VUNGLE_INTERSTITIAL.toString().equals(dspName)) {
            return new VungleInterstitialAdEngine(context, flow);
        }

        if (DspType.UNITY_INTERSTITIAL.toString().equals(dspName)) {
            return new UnityInterstitialAdEngine(context, flow);
        }

        if (DspType.IRONSOURCE_INTERSTITIAL.toString().equals(dspName)) {
            return new IronSourceInterstitialAdEngine(context, flow);
        }

        if (DspType.APPLOVIN_INTERSTITIAL.toString().equals(dspName)) {
            return new ApplovinInterstitialAdEngine(context, flow);
        }

        if (DspType.ADCOLONY_INTERSTITIAL.toString().equals(dspName)) {
            return new AdColonyInterstitialEngine(context, flow);
        }

        if (DspType.FYBER_INTERSTITIAL.toString().equals(dspName)) {
            return new FyberInterstitialEngine(context, flow);
        }

        return null;
    }
}
