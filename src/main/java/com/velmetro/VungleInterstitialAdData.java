/*
 * Wraps one loaded Vungle interstitial. Readiness comes from Vungle.canPlayAd for the unit id.
 * show plays the ad with a default AdConfig through a callback made per call, which turns start,
 * end and play error into the engine listener's opened, closed and error events.
 */
package com.velmetro;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.vungle.warren.AdConfig;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import mobi.melvono.base.DspType;
import mobi.melvono.base.InterstitialAdData;

@LocalLogTag("VungleInterstitialAdData")
public class VungleInterstitialAdData extends InterstitialAdData {

  private InterstitialAdEngine.InterstitialEngineListener listener;

  /**
   * The listener is used only in show(), to send open, close and error events.
   */
  public VungleInterstitialAdData(String unitId, String slotId, InterstitialAdEngine.InterstitialEngineListener listener) {
    this.unitId = unitId;
    this.platform = DspType.VUNGLE_INTERSTITIAL.toString();
    this.slotId = slotId;
    this.listener = listener;
  }

  @Override
  public String getSlotId() {
    return slotId;
  }

  @Override
  public boolean isReady() {
    return Vungle.canPlayAd(unitId);
  }

  @Override
  public void show() {
    Vungle.playAd(unitId, new AdConfig(), new PlayAdCallback() {
      @Override
      public void onAdStart(String id) {
        LocalLog.d(" on Vungle Interstitial ad start");
        listener.onOpened();
      }

      @Override
      public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
        LocalLog.d(" on Vungle Interstitial ad end");
        // Closed is sent on every end; the completed and call-to-action flags are ignored.
        listener.onClosed();
      }

      @Override
      public void onError(String id, Throwable throwable) {
        LocalLog.d(" on Vungle Interstitial ad play error");
        listener.onError("play error");
      }
    });
  }
}
