/*
 * Loads Vungle interstitials for a sequence flow item. loadAd fails at once when the Vungle SDK is
 * not initialized; otherwise it asks Vungle to load the flow's unit and answers the listener from
 * the load callback with ad data or an error.
 */
package com.velmetro;

import android.content.Context;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.Vungle;

import mobi.melvono.base.DspType;

@LocalLogTag("VungleInterstitialAdEngine")
public class VungleInterstitialAdEngine extends InterstitialAdEngine {

  public VungleInterstitialAdEngine(Context context, AdConfigBean.SequenceFlowItem flow) {
    super(context, flow);
  }

  @Override
  protected DspType getDspType() {
    return DspType.VUNGLE_INTERSTITIAL;
  }

  @Override
  public void loadAd(final String slotId, final InterstitialEngineListener listener) {
    if (!Vungle.isInitialized()) {
      LocalLog.w(" vungle sdk not init");
      listener.onError("dsp not init");
      return;
    }
    Vungle.loadAd(getFlow().getAdUnitId(), new LoadAdCallback() {
      @Override
      public void onAdLoad(String id) {
        LocalLog.d("Vungle Interstitial ad on load");
        // The ad data takes the id the callback reports, and the same listener is handed on, so
        // show-time events reach it as well.
        listener.onLoaded(new VungleInterstitialAdData(id, slotId, listener));
      }

      @Override
      public void onError(String id, Throwable throwable) {
        LocalLog.d("Vungle Interstitial ad on error, cause " + throwable.getMessage());
        listener.onError("error");
      }
    });
  }
}
