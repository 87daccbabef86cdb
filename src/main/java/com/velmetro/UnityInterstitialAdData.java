/*
 * Wraps one Unity interstitial placement as ad data. Readiness is asked of UnityAds, and show
 * registers the engine's listener with UnityRewardAdManager, whose shared Unity callbacks report
 * open, close and error back to it.
 */
package com.velmetro;

import com.rendalia.ll.LocalLogTag;
import com.unity3d.ads.UnityAds;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;
import mobi.melvono.base.InterstitialAdData;

@LocalLogTag("UnityInterstitialAdData")
public class UnityInterstitialAdData extends InterstitialAdData {

  private InterstitialAdEngine.InterstitialEngineListener listener;

  public UnityInterstitialAdData(String unitId, String slotId, InterstitialAdEngine.InterstitialEngineListener listener) {
    this.unitId = unitId;
    this.platform = DspType.UNITY_INTERSTITIAL.toString();
    this.slotId = slotId;
    this.listener = listener;
  }

  @Override
  public String getSlotId() {
    return slotId;
  }

  @Override
  public boolean isReady() {
    return UnityAds.isReady(unitId);
  }

  @Override
  public void show() {
    // Registration comes before UnityAds.show, so the entry already exists when the manager's
    // start or finish callback looks it up by unit id.
    UnityRewardAdManager.getInstance().addShowingInterstitial(unitId, listener);
    UnityAds.show(ComponentHolder.getNoDisplayActivity(), unitId);
  }
}
