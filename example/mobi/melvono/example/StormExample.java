/*
 * Runs a scripted session against a local StubServer under Robolectric: it starts the server,
 * builds a Host, initializes analytics and the ad SDK with the server's URL and keys, then
 * exercises interstitial, reward, banner, guide-ad and analytics calls in turn. Each step either
 * waits on a readiness check through Host.waitUntil, which pumps the main looper and any started
 * services or activities until the check holds or WAIT runs out, or pumps for a fixed time so
 * worker threads and the server can answer. Results are printed, not asserted; the one explicit
 * failure is the timeout AssertionError from waitUntil.
 */
package mobi.melvono.example;

import com.velmetro.AdConfigManager;

import mobi.melvono.BannerAdC;
import mobi.melvono.BannerAdH;
import mobi.melvono.InterstitialAd;
import mobi.melvono.RewardAd;
import mobi.melvono.StormSdk;
import mobi.melvono.StormSdkH;
import mobi.melvono.base.BannerAdData;
import mobi.melvono.base.BannerAdListener;
import mobi.melvono.base.GuideConfigBean;
import mobi.selnoto.anay.lite.AnalyticsSdk;
import mobi.selnoto.anay.lite.AppsFlyerConversionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import stubserver.StubServer;

/**
 * The example: starts the stand-in server, then, hosted under Robolectric, acts as an app and a
 * Unity game that use both SDKs. Slot ids and server files are system properties
 * (example.interstitialSlot, example.rewardSlot, example.bannerSlot, example.guideSlot, stub.*).
 * Run it with: mvn -q test -Dtest=StormExample
 */
@RunWith(RobolectricTestRunner.class)
public class StormExample {
    /**
     * Milliseconds each waitUntil allows, so a load that never completes fails after ten seconds
     * instead of hanging the test.
     */
    private static final long WAIT = 10000;

    @Test
    public void run() throws Exception {
        // Each slot id falls back to a default when its property is unset, e.g. running without
        // -Dexample.interstitialSlot uses "2001".
        String interstitialSlot = System.getProperty("example.interstitialSlot", "2001");
        String rewardSlot = System.getProperty("example.rewardSlot", "1001");
        String bannerSlot = System.getProperty("example.bannerSlot", "3001");
        String guideSlot = System.getProperty("example.guideSlot", "guide");
        Properties settings = new Properties();
        // StormSdkH.initSdk gives an empty pubIv, so the server encrypts with a zero IV.
        settings.setProperty("stub.pubIv", "");
        // The server is built from these Properties, so every stub.* setting has to be put in
        // before this line.
        final StubServer server = new StubServer(settings);
        server.start();
        try {
            // Host has to exist before the SDK init calls: its constructor grants the network
            // permissions, turns on alarm auto-scheduling and sets UnityPlayer.currentActivity to
            // the activity passed to initSdk below.
            final Host host = new Host();
            System.out.println("example: server " + server.url() + ", Unity activity " + host.activity);

            // The server's own request and response keys are handed to analytics, so both ends use
            // matching key material.
            AnalyticsSdk.init(host.app, server.url(), "example-af-key", "example-traffic", "example-channel",
                    "example-bugly", "example-app", server.requestKey, server.responseKey);
            AnalyticsSdk.registerAFConversionListener(new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(boolean isOrganic, String isFirstLaunch) {
                    System.out.println("example: conversion isOrganic=" + isOrganic + " isFirstLaunch=" + isFirstLaunch);
                }
            });
            // The ad config arrives asynchronously, so the next line keeps pumping until
            // AdConfigManager.getConfig() is non-null before any slot is loaded.
            StormSdkH.initSdk("ExampleGameObject", host.activity, server.url(), "example-pub", server.pubKey);
            host.waitUntil("the ad config", () -> AdConfigManager.getConfig() != null, WAIT);
            System.out.println("example: StormSdk initialized " + StormSdk.isInitialized());

            // Each ad follows the same order: load, pump until the slot reports ready, then show.
            // The fixed pump afterwards lets Host launch whatever services or activities the show
            // started.
            StormSdkH.loadInterstitialAd(interstitialSlot);
            host.waitUntil("the interstitial", () -> InterstitialAd.isReady(interstitialSlot), WAIT);
            System.out.println("example: interstitial ready " + StormSdkH.isInterstitialAdReady(interstitialSlot));
            StormSdkH.showInterstitialAd(interstitialSlot);
            host.pumpFor(1000);

            StormSdkH.loadRewardAd(rewardSlot);
            host.waitUntil("the reward", () -> RewardAd.isReady(rewardSlot), WAIT);
            System.out.println("example: reward ready " + StormSdkH.isRewardAdReady(rewardSlot));
            StormSdkH.showRewardAd(rewardSlot);
            host.pumpFor(1000);

            // One listener serves both banner variants; it only prints, so a banner failure shows
            // up as an onError line rather than a failed test.
            BannerAdListener bannerListener = new BannerAdListener() {
                @Override
                public void onAdLoaded(String slotId, BannerAdData adData) {
                    System.out.println("example: banner onAdLoaded " + slotId + " " + adData.platform);
                }

                @Override
                public void onAdClosed(String slotId) {
                    System.out.println("example: banner onAdClosed " + slotId);
                }

                @Override
                public void onAdClicked(String slotId) {
                    System.out.println("example: banner onAdClicked " + slotId);
                }

                @Override
                public void onError(String slotId, String errorMsg) {
                    System.out.println("example: banner onError " + slotId + " " + errorMsg);
                }
            };
            // The same slot is shown and destroyed with BannerAdC and then with BannerAdH;
            // printBanner after each step shows whether the root view's child count changed.
            BannerAdC.showAd(bannerSlot, BannerAdC.POSITION_BOTTOM, bannerListener);
            host.pumpFor(1000);
            printBanner(host, "BannerAdC shown");
            BannerAdC.destroyAd(bannerSlot);
            host.pumpFor(200);
            printBanner(host, "BannerAdC destroyed");
            BannerAdH.showAd(bannerSlot, BannerAdH.POSITION_TOP, bannerListener);
            host.pumpFor(1000);
            printBanner(host, "BannerAdH shown");
            BannerAdH.destroyAd(bannerSlot);
            host.pumpFor(200);
            printBanner(host, "BannerAdH destroyed");

            // The condition holds as soon as the server has logged any request at all.
            host.waitUntil("the guide configs", () -> !server.requests().isEmpty(), WAIT);
            // The result comes back through BottomAdListener: one printed line per UpdateInfo on
            // success, or the error message.
            StormSdk.requestAd(guideSlot, new StormSdk.BottomAdListener() {
                @Override
                public void onLoadSuccess(String slotId, List<GuideConfigBean.UpdateInfo> updateInfos) {
                    for (GuideConfigBean.UpdateInfo info : updateInfos) {
                        System.out.println("example: guide ad " + slotId + " " + info.packageName + " " + info.title);
                    }
                }

                @Override
                public void onLoadError(String slotId, String errorMsg) {
                    System.out.println("example: guide ad error " + slotId + " " + errorMsg);
                }
            });
            host.pumpFor(1000);

            // The calls below only queue analytics work; the pump after them lets the started
            // service handle each one.
            AnalyticsSdk.sendEvent("example", "start", "label", "with", "val", "extra");
            AnalyticsSdk.sendCountableEvent("example", "count", "label", "val", 3);
            AnalyticsSdk.setProperty("level", "7");
            AnalyticsSdk.performInstall(host.app);
            AnalyticsSdk.sendAdEvent("example", "ad", "label", Collections.singletonMap("k", "v"), "extra");
            AnalyticsSdk.sendEventImmediately("example", "now", "label", "with", "val", "extra");
            host.pumpFor(1000);
            // The polling alarm uploads what is stored; its first delay is 10 seconds.
            host.advanceClock(Duration.ofSeconds(11));
            host.pumpFor(2000);

            // The server has printed each upload as it decrypted it; here is every request it got.
            for (StubServer.Request request : server.requests()) {
                // A null query prints as the bare path, with no "?" appended.
                System.out.println("example: server got " + request.method + " " + request.path
                        + (request.query == null ? "" : "?" + request.query));
            }
        } finally {
            // Runs in finally, so the server is stopped even when a wait times out.
            server.stop();
        }
    }

    /**
     * Prints the number of direct children of the activity's root view, to compare the window
     * before and after each banner show and destroy.
     */
    private static void printBanner(Host host, String when) {
        android.view.ViewGroup root = (android.view.ViewGroup) host.activity.getWindow().getDecorView().getRootView();
        System.out.println("example: " + when + ", views in the Unity activity's root view: " + root.getChildCount());
    }
}
