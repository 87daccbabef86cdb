package com.velmetro;

import android.content.Context;

import com.rendalia.ll.LocalLogTag;
import com.heyzap.sdk.ads.InterstitialAd;

import mobi.melvono.base.DspType;

@LocalLogTag("FyberInterstitialAdEngine")
public class FyberInterstitialEngine extends InterstitialAdEngine {
    public FyberInterstitialEngine(Context context, AdConfigBean.SequenceFlowItem config) {
        super(context, config);
    }

    @Override
    protected DspType getDspType() {
        return DspType.FYBER_INTERSTITIAL;
    }

    @Override
    public void loadAd(String slotId, InterstitialAdEngine.InterstitialEngineListener listener) {
        // onLoaded fires only if an ad is already available right after fetch. Otherwise the
        // listener hears nothing from this call.
        InterstitialAd.fetch();
        if (InterstitialAd.isAvailable()) {
            listener.onLoaded(new FyberInterstitialData(slotId, listener));
        }
    }
}
