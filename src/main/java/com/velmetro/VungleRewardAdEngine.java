/*
 * Runs Vungle rewarded ads for one sequence flow item through VungleRewardAdManager, whose shared
 * loadCallback receives load results. load answers at once when the unit can play; otherwise it
 * asks Vungle to load and registers this engine with the manager. When the SDK is not initialized,
 * it reports an error, starts init and repeats the request after timeoutMillis on the main thread.
 * show plays the ad with its own callback, reports start and finish with a new session id per
 * start, and reloads the unit after each end.
 */
package com.velmetro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.vungle.warren.AdConfig;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import mobi.melvono.base.AdLoadListener;
import mobi.melvono.base.AdShowListener;
import mobi.melvono.base.DspType;

/**
 * vungle 广告
 */

@LocalLogTag("VungleRewardAdEngine")
public class VungleRewardAdEngine extends AdEngine {
	private String sessionId;

	public VungleRewardAdEngine(Context context, AdConfigBean.SequenceFlowItem sequenceFlowItem, AdLoadListener loadListener, AdShowListener showListener) {
		super(context, sequenceFlowItem, loadListener, showListener);
	}

	@Override
	public boolean load(String slotId, int flow) {
		boolean canShow = false;
		this.slotId = slotId;
		this.flowIndex = flow;
		if (!VungleRewardAdManager.getInstance().isInitialized()) {
			if (getLoadListener() != null) {
				getLoadListener().onError(slotId, "dsp not init");
			}
			LocalLog.d("OperateAdByEngine flow " + "dsp not init"  + "  slotId:" + slotId + " flow:" + flow);
			AdEventReporter.reportRewardSequenceFailed(slotId, String.valueOf(flow), " dsp not init " + " dsp name:" + getDspType(),AdAction.ACTION_LOAD.toString());
			VungleRewardAdManager.getInstance().init();
			// The delayed request still asks Vungle for the ad once init has had timeoutMillis to
			// run, although the load listener has already been told "dsp not init".
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					requestAd();
				}
			}, timeoutMillis);
		} else if (isReady(slotId)) {
			notifyLoaded(getFlow().getAdUnitId());
			canShow = true;
		} else {
			requestAd();
		}
		return canShow;
	}

	@Override
	public void requestAd() {
		// Each request is reported with the "load" reason; the reload after a close in show
		// reports "close" instead.
		AdEventReporter.reportRewardRequest(DspType.VUNGLE_REWARD.toString(), "load");

		Vungle.loadAd(getFlow().getAdUnitId(), VungleRewardAdManager.getInstance().loadCallback);

		// The engine is registered under its ad unit id only when there is a load listener.
		if (getLoadListener() != null) {
			VungleRewardAdManager.getInstance().addEngine(getFlow().getAdUnitId(), this);
		}
	}

	@Override
	public boolean isReady(String slotId) {
		// Records the slot so that a later notifyLoaded reports to it.
		this.slotId = slotId;
		return Vungle.canPlayAd(getFlow().getAdUnitId());
	}

	@Override
	protected DspType getDspType() {
		return DspType.VUNGLE_REWARD;
	}

	@Override
	public void show(final String slotId) {
		this.slotId = slotId;
		final String showUnitId = getFlow().getAdUnitId();
		// dsp  发起展示 自定义表事件
		AdEventReporter.reportRewardRequestShow(DspType.VUNGLE_REWARD.toString());

		// slotId is captured as a final parameter, so this play's callbacks report to the slot it
		// was shown for even if a later call changes the field.
		Vungle.playAd(showUnitId, new AdConfig(), new PlayAdCallback() {
			@LocalLogTag("VungleRewardAdEngine")
			@Override
			public void onAdStart(String id) {
				LocalLog.d( "on ad start");
				// dsp 回调广告展示 自定义x
				AdEventReporter.reportRewardShowByCallback(getDspType().toString(), id);
				if (getShowListener() != null) {
					getShowListener().onStart(slotId);
					sessionId = AdUtils.randomUuid();
					// dsp   广告成功展示时 自定义x
					AdEventReporter.reportRewardShow(slotId, DspType.VUNGLE_REWARD.toString(), id, sessionId);
				}
			}

			@LocalLogTag("VungleRewardAdEngine")
			@Override
			public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
				LocalLog.d( "on ad end");
				if (getShowListener() != null) {
					getShowListener().onFinish(slotId, completed);
					// dsp关闭广告回调 自定义事件
					AdEventReporter.reportRewardFinish(slotId, completed, DspType.VUNGLE_REWARD.toString(), id);
				}

				// After every end, whether or not a show listener exists, the same unit is loaded
				// again through the shared callback so a next show can find it ready.
				AdEventReporter.reportRewardRequest(DspType.VUNGLE_REWARD.toString(), "close");

				Vungle.loadAd(id,VungleRewardAdManager.getInstance().loadCallback);
			}

			@LocalLogTag("VungleRewardAdEngine")
			@Override
			public void onError(String id, Throwable throwable) {
				LocalLog.d( "on ad error, reason: " + throwable.getMessage());
				if (getShowListener() != null) {
					getShowListener().onError(slotId, "show ad failed");
				}
			}
		});
	}

	@Override
	public void notifyLoaded(String unitId) {
		// As in the Unity engine, nothing happens until load or isReady has set slotId, and a load
		// listener is also required.
		if (!TextUtils.isEmpty(slotId) && getLoadListener() != null) {
			getLoadListener().onLoad(slotId);

			// dsp  加载完毕 自定义表事件
			AdEventReporter.reportRewardLoaded(slotId, flowIndex, DspType.VUNGLE_REWARD.toString(), unitId);
		}
	}
}
