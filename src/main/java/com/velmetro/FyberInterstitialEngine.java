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
        // onLoaded fires at once if an ad is already available right after fetch. Otherwise the
        // manager tells the listener when the fetch ends.
        InterstitialAd.fetch();
        FyberInterstitialData data = new FyberInterstitialData(slotId, getFlow().getAdUnitId(), listener);
        if (InterstitialAd.isAvailable()) {
            listener.onLoaded(data);
        } else {
            FyberRewardManager.getInstance().setPendingInterstitial(data, listener);
        }
    }
}
