/*
 * Offers Unity interstitials for a sequence flow item without issuing a request of its own. loadAd
 * only checks that the Unity SDK is initialized and the flow's unit is already ready, then answers
 * the listener once with ad data or an error.
 */
package com.velmetro;

import android.content.Context;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.unity3d.ads.UnityAds;

import mobi.melvono.base.DspType;

@LocalLogTag("UnityInterstitialAdEngine")
public class UnityInterstitialAdEngine extends InterstitialAdEngine {

  public UnityInterstitialAdEngine(Context context, AdConfigBean.SequenceFlowItem flow) {
    super(context, flow);
  }

  @Override
  protected DspType getDspType() {
    return DspType.UNITY_INTERSTITIAL;
  }

  @Override
  public void loadAd(final String slotId, final InterstitialEngineListener listener) {
    if (!UnityAds.isInitialized()) {
      LocalLog.w(" Unity sdk not init");
      listener.onError(" dsp not init");
      return;
    }
    // No load is started here: a unit that is not ready yet gets "ad not ready" at once, and the
    // caller must try again later.
    if (UnityAds.isReady(getFlow().getAdUnitId())) {
      listener.onLoaded(new UnityInterstitialAdData(getFlow().getAdUnitId(), slotId, listener));
    } else {
      listener.onError("ad not ready");
    }


  }
}
