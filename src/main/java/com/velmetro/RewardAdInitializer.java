/*
 * Starts each reward network's SDK through its manager singleton, skipping any manager that
 * already reports itself initialized, so a repeated call reaches only the managers that are not
 * yet initialized. The calls are made one after another, in a fixed order, on the calling thread.
 */
package com.velmetro;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

@LocalLogTag("RewardAdInitManager")
public class RewardAdInitializer {

    public static void initAll() {
        LocalLog.d("initRewardAdSdk begin");

        // The same check-then-init pattern repeats for every network below.
        if (!AdmobRewardManager.getInstance().isInitialized()) {
            AdmobRewardManager.getInstance().initAdmob();
        }

        if (!MoPubRewardAdManager.getInstance().isInitialized()) {
            MoPubRewardAdManager.getInstance().initSdk();
        }

        if (!FacebookRewardManager.getInstance().isInitialized()) {
            FacebookRewardManager.getInstance().initSdk();
        }

        if (!VungleRewardAdManager.getInstance().isInitialized()) {
            VungleRewardAdManager.getInstance().init();
        }

        if(!UnityRewardAdManager.getInstance().isInitialized()) {
            UnityRewardAdManager.getInstance().initSdk();
        }

        if(!IronSourceRewardAdManager.getInstance().isInitialized()) {
            IronSourceRewardAdManager.getInstance().initSdk();
        }

        if (!AppLovinRewardAdManager.getInstance().isInitialized()) {
            AppLovinRewardAdManager.getInstance().init();
        }

        // AdColony init also preloads one ad per configured zone. If config loading or configure
        // fails, isInitialized stays false, so a later initAll or an engine's load tries again.
        if(!AdcolonyRewardAdManager.getInstance().isInitialized()) {
            AdcolonyRewardAdManager.getInstance().init();
        }

        if(!FyberRewardManager.getInstance().isInitialized()) {
            FyberRewardManager.getInstance().initSdk();
        }

    }
}
