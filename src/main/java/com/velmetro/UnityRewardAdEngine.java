/*
 * Runs Unity rewarded ads for one sequence flow item, relying on the UnityRewardAdManager
 * singleton for SDK set-up and callbacks. load does one of three things: it reports "dsp not init"
 * and starts init, or it reports loaded at once when the unit is ready, or it leaves this engine
 * registered so the shared ready callback can call notifyLoaded later. show records slot and
 * engine in the manager's pendingShow, so the shared start, finish and error callbacks reach this
 * engine's show listener.
 */
package com.velmetro;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.unity3d.ads.UnityAds;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;

/**
 * unity 広告
 */
public class UnityRewardAdEngine extends AdEngine {
  public UnityRewardAdEngine(Context context, AdConfigBean.SequenceFlowItem sequenceFlowItem, AdLoadListener loadListener, AdShowListener showListener) {
    super(context, sequenceFlowItem, loadListener, showListener);
  }

  /**
   * Returns true only when the ad is ready now. In the not-initialized case the load listener and
   * AdEventReporter both hear of the failure before init begins.
   */
  @Override
  public boolean load(String slotId, int flow) {
    boolean canShow = false;
    this.slotId = slotId;
    this.flowIndex = flow;
    if (!UnityRewardAdManager.getInstance().isInitialized()) {
      if (getLoadListener() != null) {
        getLoadListener().onError(slotId, "dsp not init");
      }
      LocalLog.d("OperateAdByEngine flow " + "dsp not init" + "  slotId:" + slotId + " flow:" + flow);
      AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flow), " dsp not init " + " dsp name:" + getDspType(), AdAction.ACTION_LOAD.toString());
      // This only starts init; the caller has to call load again later.
      UnityRewardAdManager.getInstance().initSdk();
    } else if (isReady(slotId)) {
      // 已经 loaded
      notifyLoaded(getFlow().getAdUnitId());
      canShow = true;
    } else {
      // requestAd does nothing here, so a load depends on the pending engine registered by isReady
      // and on onUnityAdsReady.
      requestAd();
    }
    return canShow;
  }

  @Override
  public void requestAd() {
    // 不支持主动 load
  }

  @Override
  public boolean isReady(String slotId) {
    this.slotId = slotId;

    // isReady changes state: when the unit is not ready and a load listener exists, the engine is
    // added to the manager under its ad unit id, where the ready callback can find it.
    if (UnityAds.isReady(getFlow().getAdUnitId())) {
      return true;
    } else {
      if (getLoadListener() != null) {
        UnityRewardAdManager.getInstance().addEngine(getFlow().getAdUnitId(), this);
      }
      return false;
    }
  }

  @Override
  protected DspType getDspType() {
    return DspType.UNITY_REWARD;
  }

  @Override
  public void show(String slotId) {
    this.slotId = slotId;
    // pendingShow must be set before UnityAds.show. It holds one show at a time, so a second show
    // before the finish callback replaces the first slot.
    UnityRewardAdManager.getInstance().pendingShow = new Pair<String, UnityRewardAdEngine>(slotId, this);
    // dsp  发起展示 自定义表事件
    AdEventReporter.reportRewardRequestShow(getDspType().toString());
    UnityAds.show(ComponentHolder.getNoDisplayActivity(), getFlow().getAdUnitId());
  }

  @Override
  public void notifyLoaded(String adId) {
    // Does nothing until load or isReady has set slotId.
    if (!TextUtils.isEmpty(slotId) && getLoadListener() != null) {
      getLoadListener().onLoad(slotId);

      // dsp  加载完毕 自定义表事件
      AdEventReporter.reportRewardLoaded(slotId, flowIndex, DspType.UNITY_REWARD.toString(), adId);
    }
  }
}
