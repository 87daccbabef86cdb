/*
 * Owns the Unity Ads SDK for both rewarded and interstitial use through one process-wide instance.
 * initSdk reads the Unity app key from the cached ad config and initializes UnityAds with a single
 * listener that routes every callback. Ready events go to the engine registered for the placement;
 * start and finish go to the rewarded show in pendingShow and to queued interstitial listeners.
 * Errors are sorted by kind into reporting, init state or show failure. Because the callbacks
 * carry at most a placement id, each show must register before UnityAds.show is called.
 */
package com.velmetro;

import android.util.Pair;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.DspType;

// for unity reward ad
@LocalLogTag("UnityRewardAdManager")
public class UnityRewardAdManager extends AdManager {
  private String appKey;
  private boolean sdkInitialized;
  private String sessionId;
  /**
   * Interstitial listeners waiting for Unity callbacks, as unit id and listener pairs in show
   * order; an entry leaves on close, and all of them leave on a show error.
   */
  private List<Pair<String, InterstitialAdEngine.InterstitialEngineListener>> showingInterstitials;
  /**
   * Slot and engine of the rewarded ad being shown; set by UnityRewardAdEngine.show and cleared on
   * finish or on a show-type error.
   */
  public Pair<String, UnityRewardAdEngine> pendingShow;
  private static volatile UnityRewardAdManager instance;

  public UnityRewardAdManager() {
    showingInterstitials = new ArrayList<Pair<String, InterstitialAdEngine.InterstitialEngineListener>>();
  }

  /**
   * Double-checked locking: the volatile field lets the unlocked first read see a fully built
   * instance, and the second check inside the lock stops two threads from both creating one.
   */
  public static UnityRewardAdManager getInstance() {
    if (instance == null) {
      synchronized (UnityRewardAdManager.class) {
        if (instance == null) {
          instance = new UnityRewardAdManager();
        }
      }
    }
    return instance;
  }

  @Override
  protected boolean loadConfig() {
    AdConfigBean config = AdConfigManager.getConfig();
    if (config == null) {
      LocalLog.w("init Unity Reward failed, reason: no adConfig");
      return false;
    }

    List<AdConfigBean.DspInfo> dspInfoList = config.getDspInfoList();
    if (dspInfoList == null || dspInfoList.isEmpty()) {
      LocalLog.w("init Unity Reward failed, reason: no dspInfo");
      return false;
    }

    // The loop does not stop at the first match, so if several entries carry the Unity reward
    // name, the last one's app id is used.
    for (AdConfigBean.DspInfo dspInfo : dspInfoList) {
      if (DspType.UNITY_REWARD.toString().equals(dspInfo.getName())) {
        appKey = dspInfo.getAppId();
      }
    }
    if (appKey == null) {
      LocalLog.w("init Unity Reward failed, reason: no key");
      AdEventReporter.reportRewardInitFailed(DspType.UNITY_REWARD.toString(), "no_app_key");
      return false;
    } else {
      return true;
    }
  }

  public void initSdk() {
    LocalLog.d("init Unity Reward start");
    // Nothing is initialized without an app key; loadConfig has already logged the reason and, for
    // a missing key, reported it.
    if (!loadConfig()) {
      LocalLog.w("init Unity Reward failed, reason: get appKey failed");
      return;
    }
    // dsp 发起sdk初始化 自定义事件
    AdEventReporter.reportRewardInit("UNITY");
    try {
      UnityAds.initialize(ComponentHolder.getNoDisplayActivity(), appKey, adsListener);
      // This flag is set when initialize does not throw, but isInitialized asks UnityAds
      // directly.
      sdkInitialized = true;
    } catch (Exception e) {
      LocalLog.w(" init Unity sdk failed, exception: " + e.getMessage());
      e.printStackTrace();
    }

  }

  @Override
  protected void preloadAds() {

  }

  public boolean isInitialized() {
    return UnityAds.isInitialized();
  }

  public void addShowingInterstitial(String placementId, InterstitialAdEngine.InterstitialEngineListener listener) {
    showingInterstitials.add(new Pair<String, InterstitialAdEngine.InterstitialEngineListener>(placementId, listener));
  }

  private void notifyAdClosed(String placementId) {
    // Only the first entry for the placement is closed per finish. The break right after remove is
    // required, because continuing the for-each after removing from the ArrayList would throw
    // ConcurrentModificationException.
    for (Pair<String, InterstitialAdEngine.InterstitialEngineListener> pair : showingInterstitials) {
      if (pair.first.equals(placementId)) {
        pair.second.onClosed();
        showingInterstitials.remove(pair);
        break;
      }
    }

  }

  /**
   * Called on a show error: tells every waiting interstitial and drops them, since no finish
   * follows.
   */
  private void notifyShowError() {
    for (Pair<String, InterstitialAdEngine.InterstitialEngineListener> pair : showingInterstitials) {
      pair.second.onError("show error");
    }
    showingInterstitials.clear();
  }

  /**
   * Unlike notifyAdClosed, this leaves the entry in place so the finish callback can still find it.
   */
  private void notifyAdStarted(String placementId) {
    for (Pair<String, InterstitialAdEngine.InterstitialEngineListener> pair : showingInterstitials) {
      if (pair.first.equals(placementId)) {
        pair.second.onOpened();
        break;
      }
    }
  }

  private IUnityAdsListener adsListener = new IUnityAdsListener() {

    @Override
    public void onUnityAdsReady(String placementId) {
      // sdk is ready
      LocalLog.d("onUnityAds Ready");
      // dsp  加载完毕 自定义表事件
      //placementId 就是unitId
      AdEventReporter.reportRewardLoadedByCallback(DspType.UNITY_REWARD.toString(), placementId);
      // Ready events for placements with no registered engine are reported but otherwise ignored.
      AdEngine engine = getEngine(placementId);
      if (engine != null) {
        engine.notifyLoaded(placementId);
      }

    }

    @Override
    public void onUnityAdsStart(String placementId) {
      // video started
      LocalLog.d("onUnityAds Start");
      // dsp 回调广告展示 自定义x
      AdEventReporter.reportRewardShowByCallback(DspType.UNITY_REWARD.toString(), placementId);
      // The rewarded part runs only when a show is pending and has a show listener, and it makes a
      // new session id for each start. notifyAdStarted runs either way, so an interstitial on the
      // same placement is told as well.
      if (pendingShow != null && pendingShow.second.getShowListener() != null) {
        pendingShow.second.getShowListener().onStart(pendingShow.first);
        sessionId = AdUtils.randomUuid();
        // dsp   广告成功展示时 自定义x
        AdEventReporter.reportRewardShow(pendingShow.first, DspType.UNITY_REWARD.toString(), placementId, sessionId);
      }
      notifyAdStarted(placementId);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
      LocalLog.d("onUnityAds Finish, state: " + result.name());
      if (pendingShow != null && pendingShow.second.getShowListener() != null) {
        // Only FinishState.COMPLETED counts as completed; SKIPPED or ERROR is passed on as false.
        pendingShow.second.getShowListener().onFinish(pendingShow.first, result.equals(UnityAds.FinishState.COMPLETED));

        // dsp关闭广告回调 自定义事件
        AdEventReporter.reportRewardFinish(pendingShow.first, result.equals(UnityAds.FinishState.COMPLETED), DspType.UNITY_REWARD.toString(), placementId);
        // dsp缓存的变量是为了单例的sdk 关闭广告回调告知是哪个slotid的
        pendingShow = null;
      }
      notifyAdClosed(placementId);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
      LocalLog.d("onUnityAds Error");
      // unity ads error
      switch (error) {
        case FILE_IO_ERROR:
        case INTERNAL_ERROR:
        case DEVICE_ID_ERROR:
        case AD_BLOCKER_DETECTED: {
          // dsp 加载广告失败 自定义表事件
          AdEngine engine = getEngine(message);
          if (engine != null) {
            AdEventReporter.reportPlatformError(engine.slotId, DspType.UNITY_REWARD.toString(), engine.flowIndex, error.toString(), message);
          }
          break;
        }
        case INIT_SANITY_CHECK_FAIL:
        case INVALID_ARGUMENT:
        case INITIALIZE_FAILED: {
          // Only the local flag changes; isInitialized still asks UnityAds.
          sdkInitialized = false;
          break;
        }

        case SHOW_ERROR:
        case NOT_INITIALIZED:
        case VIDEO_PLAYER_ERROR: {
          // Both the pending rewarded show and every queued interstitial are failed, because the
          // error does not say which show it belongs to.
          if (pendingShow != null && pendingShow.second.getShowListener() != null) {
            pendingShow.second.getShowListener().onError(pendingShow.first, "error");
          }
          // The failed show is over: a later start or finish belongs to another show.
          pendingShow = null;
          notifyShowError();
          break;
        }
      }
    }
  };

}
