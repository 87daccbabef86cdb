package mobi.melvono;

import android.app.Activity;
import android.app.Application;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmetro.AdConfigBean;
import com.velmetro.AdConfigManager;
import com.velmetro.AdInfoReporter;
import com.velmetro.AppLovinRewardAdManager;
import com.velmetro.BannerAdCache;
import com.velmetro.ConfigHolder;
import com.velmetro.ConfigHolderImpl;
import com.velmetro.ConfigManager;
import com.velmetro.SaltedCodec;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.GuideConfigBean;
import mobi.melvono.base.StormAdOption;
import mobi.melvono.example.Host;
import mobi.selnoto.anay.lite.AnalyticsSdk;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The ad SDK's jobs through its public API, started as a Unity game starts it (StormSdkH.initSdk,
 * so the config comes encrypted from /cr/config), against the stand-in server's sample files.
 */
@RunWith(RobolectricTestRunner.class)
public class StormSdkTest {
    /**
     * Upper bound in milliseconds for every waitUntil and for the ad-record poll, 20 seconds.
     */
    private static final long WAIT = 20000;
    /**
     * 3600 * 1000 = 3,600,000 ms. Tests compare getCacheExpire to it to see that a server result
     * was applied.
     */
    private static final long HOUR = 3600 * 1000L; // the sample config's update_interval
    /**
     * Names the ConfigHolder looked up below and, through SaltedCodec, the shared-preferences file
     * it caches into.
     */
    private static final String AD_CONFIG = "storm_config_service";
    private static StubServer server;
    private static Application initApp;
    /**
     * These two flags hold true until the first setUp stores the results of the host-less and
     * pubId-less init calls, which the first test expects to be false.
     */
    private static boolean initWithoutHost = true;
    private static boolean initWithoutPubId = true;
    /**
     * Only the lines that start with UnitySendMessage, in print order. Tests index into it, so
     * get(0) is the first message of that test.
     */
    private final List<String> unity = Collections.synchronizedList(new ArrayList<>());
    /**
     * The real System.out, saved by every setUp and put back by tearDown.
     */
    private PrintStream out;
    private Host host;

    @Before
    public void setUp() throws Exception {
        out = System.out;
        // The UnityPlayer stand-in prints every message it is given.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                // The null check lets println(null) pass through, and the prefix filter keeps
                // other log output out of the list.
                if (line != null && line.startsWith("UnitySendMessage ")) {
                    unity.add(line);
                }
                // Every line still reaches the real stream, so test output is unchanged.
                super.println(line);
            }
        });
        host = new Host();
        // Created once per class and kept across tests; it is stopped only in stopServer.
        if (server == null) {
            Properties settings = new Properties();
            settings.setProperty("stub.pubIv", ""); // StormSdkH.initSdk gives an empty pubIv: zero IV
            server = new StubServer(settings);
            server.start();
        }
        // Runs for each test because each one gets a new Application.
        AnalyticsSdk.init(host.app, server.url(), null, "t", "c", null, "test-app", server.requestKey, server.responseKey);
        // initApp keeps the first Application, because the encrypted config cache lives in its
        // shared preferences and the first test reads it from there.
        if (initApp == null) {
            initApp = host.app;
            // No ad host is set, so this result is expected false.
            initWithoutHost = StormSdk.init(host.app, new StormAdOption.Builder().setPubId("test-pub").build());
            initWithoutPubId = StormSdk.init(host.app, new StormAdOption.Builder().setAdHost(server.url()).build());
            // The path Unity takes. The wait after it keeps setUp from returning before a good
            // config has arrived.
            StormSdkH.initSdk("TestObject", host.activity, server.url(), "test-pub", server.pubKey);
            // Started once the first good config has started the reward networks.
            host.waitUntil("the reward networks", () -> AppLovinRewardAdManager.getInstance().isInitialized(), WAIT);
        } else {
            // Robolectric gives each test a new Application: hand it to the SDK as the app it runs in.
            ComponentHolder.init(host.app);
            // The reporter is given the new app as well, so ad records are still stored and
            // uploaded under it.
            AdInfoReporter.getInstance().init(host.app);
        }
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after all tests, since the server is shared.
        server.stop();
    }

    @Test
    public void initFetchesDecryptsCachesAndKeepsTheConfigOn102() throws Exception {
        assertFalse("init without a host", initWithoutHost);
        assertFalse("init without a pubId", initWithoutPubId);
        assertTrue(StormSdk.isInitialized());
        // The encrypted /cr/config answer was decrypted with the pubKey.
        assertTrue(adConfigRequests().get(0).query.endsWith("file_ver=0"));
        // Index 1 is the second sequence-flow entry of slot 2001, the Facebook fallback the
        // interstitial test relies on.
        assertEquals("facebook-interstitial", AdConfigManager.getConfig().getSlot("2001").getSequenceFlow().get(1).getAdUnitId());

        @SuppressWarnings("unchecked")
        final ConfigHolder<AdConfigBean> holder = ConfigManager.getInstance().getHolder(AD_CONFIG);
        // cacheExpire becomes HOUR only when a result applied the config's update_interval, so
        // this marks the first fetch as done.
        host.waitUntil("the first result", () -> holder.getOptions().getCacheExpire() == HOUR, WAIT);
        // Cached encrypted: the stored prefs show nothing of the config.
        String stored = initApp.getSharedPreferences(new SaltedCodec("jSdF98Qi9fSaHi9a").prefsName(AD_CONFIG), 0).getAll().toString();
        // More than 100 characters shows that something was stored, so the contains check below
        // cannot pass on an empty file.
        assertTrue(stored.length() > 100);
        assertFalse(stored, stored.contains("slot_list") || stored.contains("facebook-interstitial"));
        // Reused: a holder made at the next start reads it from the cache, before any fetch.
        AdConfigBean cached = new ConfigHolderImpl<>(AD_CONFIG, new HandlerThread("unused"), holder.getOptions()).getConfig();
        // Both sides are compared by toString.
        assertEquals(AdConfigManager.getConfig().toString(), cached.toString());

        // Due again: the server has version 1 and answers {"code":102}, a good result keeping the config.
        final int before = adConfigRequests().size();
        // An expiry of 0 makes the config due at once, so sync fetches again instead of reusing
        // the cache.
        holder.setOptions(holder.getOptions().setCacheExpire(0));
        holder.sync();
        // Waiting for both a new request and cacheExpire back at HOUR shows that the 102 answer
        // was handled as a good result.
        host.waitUntil("the {\"code\":102} answer",
                () -> adConfigRequests().size() > before && holder.getOptions().getCacheExpire() == HOUR, WAIT);
        // get(before) is the first fetch after sync. It sends file_ver=1, the version of the
        // config now cached.
        assertTrue(adConfigRequests().get(before).query.endsWith("file_ver=1"));
        assertEquals(cached.toString(), AdConfigManager.getConfig().toString());
    }

    @Test
    public void interstitialFallsBackToTheSecondFlowAndAShownAdLeavesTheCache() throws Exception {
        AdEvents events = new AdEvents();
        InterstitialAd.loadAd("2001", events);
        // Loading runs through the pumped looper, so readiness is polled rather than checked once.
        host.waitUntil("the interstitial", () -> InterstitialAd.isReady("2001"), WAIT);
        // AdMob had no fill: the walk went on to Facebook without telling the caller of an error.
        assertEquals(List.of("loaded 2001 FacebookInterstitial"), events.list);
        InterstitialAd.show("2001");
        // Showing takes the ad out of the cache at once, before any open or close callback.
        assertFalse(InterstitialAd.isReady("2001"));
        host.waitUntil("the close", () -> events.has("closed 2001"), WAIT);
        assertEquals(List.of("loaded 2001 FacebookInterstitial", "opened 2001", "closed 2001"), events.list);
    }

    @Test
    public void rewardLoadsAndShowsWithTheRewardThroughTheUnityBridge() throws Exception {
        String reward = "UnitySendMessage TestObject AndroidRewardAdsCallBack ";
        StormSdkH.loadRewardAd("1001");
        host.waitUntil("the reward", () -> StormSdkH.isRewardAdReady("1001"), WAIT);
        // msg builds the expected JSON, and unity.get(0) is the first Unity message of this test.
        assertEquals(reward + msg("onLoad", "1001", "", false), unity.get(0));
        StormSdkH.showRewardAd("1001");
        host.waitUntil("the reward's end", () -> unity.contains(reward + msg("onFinish", "1001", "", true)), WAIT);
        int start = unity.indexOf(reward + msg("onStart", "1001", "", false));
        // start > 0 puts onStart after the onLoad at index 0, and the second check puts it before
        // onFinish.
        assertTrue(unity.toString(), start > 0 && start < unity.indexOf(reward + msg("onFinish", "1001", "", true)));
        assertFalse(unity.toString(), unity.toString().contains("Error"));
        // Errors reach Unity with their reason.
        StormSdkH.loadInterstitialAd("9999");
        assertEquals("UnitySendMessage TestObject AndroidInterstitialAdsCallBack " + msg("onError", "9999", "slot config not found", false),
                unity.get(unity.size() - 1));
    }

    @Test
    public void bannersAttachToTheUnityActivitysRootViewAndAreDestroyed() throws Exception {
        // Both banner variants are expected to attach to this view.
        ViewGroup root = (ViewGroup) host.activity.getWindow().getDecorView().getRootView();
        AdEvents events = new AdEvents();
        BannerAdC.showAd("3001", BannerAdC.POSITION_BOTTOM, events);
        host.waitUntil("BannerAdC's banner", () -> events.has("loaded 3001 AdmobBanner"), WAIT);
        // The cache holds the loaded banner, and its view is what was attached.
        View banner = BannerAdCache.getInstance().get("3001").getAdView();
        assertSame(root, banner.getParent());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        BannerAdC.destroyAd("3001");
        // Runs the queued removal; afterwards the view is detached and the cache entry is gone.
        host.pump();
        assertNull(banner.getParent());
        assertNull(BannerAdCache.getInstance().get("3001"));

        // The cache entry was removed above, so a non-null entry again means this new banner
        // loaded.
        BannerAdH.showAd("3001", BannerAdH.POSITION_TOP, events);
        host.waitUntil("BannerAdH's banner", () -> BannerAdCache.getInstance().get("3001") != null, WAIT);
        View unityBanner = BannerAdCache.getInstance().get("3001").getAdView();
        assertSame(root, unityBanner.getParent());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) unityBanner.getLayoutParams()).gravity);
        // The Unity variant sends exactly one message for the banner: its onAdLoaded.
        assertEquals(List.of("UnitySendMessage TestObject AndroidBannerAdsCallBack " + msg("onAdLoaded", "3001", "", false)), unity);
        BannerAdH.destroyAd("3001");
        host.pump();
        assertNull(unityBanner.getParent());
        assertNull(BannerAdCache.getInstance().get("3001"));
    }

    @Test
    public void requestAdReturnsTheGuideConfigsUpdateInfos() throws Exception {
        final List<String> got = Collections.synchronizedList(new ArrayList<>());
        // Asks the SDK for the "guide" slot.
        StormSdk.requestAd("guide", new StormSdk.BottomAdListener() {
            @Override
            public void onLoadSuccess(String slotId, List<GuideConfigBean.UpdateInfo> updateInfos) {
                for (GuideConfigBean.UpdateInfo info : updateInfos) {
                    // Joins the fields of each update info into one line for matching.
                    got.add(slotId + " " + info.packageName + " " + info.title + " " + info.gpLink);
                }
            }

            @Override
            public void onLoadError(String slotId, String errorMsg) {
                got.add("error " + errorMsg);
            }
        });
        // This line must match one UpdateInfo from the server's guide sample.
        String expected = "guide com.example.guide New version market://details?id=com.example.guide";
        host.waitUntil("the guide ad", () -> got.contains(expected), WAIT);
        // Any onLoadError adds an "error ..." entry, which fails this check.
        assertFalse(got.toString(), got.toString().contains("error"));
    }

    @Test
    public void adInfoReporterSendsImpressionAndClickRecords() throws Exception {
        AdEvents events = new AdEvents();
        InterstitialAd.loadAd("2001", events);
        host.waitUntil("the interstitial", () -> InterstitialAd.isReady("2001"), WAIT);
        InterstitialAd.show("2001");
        // The ad's info and its ad activity (AudienceNetworkActivity) join into one impression.
        JsonObject impression = awaitAdRecord("ares_med_impression", "facebook");
        assertEquals("interstitial", impression.get("crttype").getAsString());
        // A click, as the controllers report it, is sent from that impression's record.
        AdInfoReporter.getInstance().reportData("ares_med_click");
        JsonObject click = awaitAdRecord("ares_med_click", "facebook");
        // The same bidid shows that the click record was built from the impression's record.
        assertEquals(impression.get("bidid"), click.get("bidid"));
        assertEquals("interstitial", click.get("crttype").getAsString());
    }

    /** An app's own activity that shares the simple name of AdMob's ad activity. */
    public static class AdActivity extends Activity {
    }

    @Test
    public void anAppActivityNamedLikeAnAdActivityIsNoAdActivity() throws Exception {
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread in place of the default handler, which is put back
        // in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // Creates and resumes the activity, so any code that watches activity lifecycles sees
            // it.
            Robolectric.buildActivity(AdActivity.class).setup();
            // Pumping lets queued work run, so an exception from it would land in the list.
            host.pumpFor(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list means no thread threw while the activity started.
        assertEquals(List.of(), uncaught);
    }

    /**
     * Counts only the plain config fetches. Requests with a func= parameter are left out, so index
     * 0 and before point at config fetches only.
     */
    private static List<StubServer.Request> adConfigRequests() {
        return server.requests().stream()
                .filter(r -> "/cr/config".equals(r.path) && !r.query.contains("func="))
                .collect(Collectors.toList());
    }

    /**
     * Builds the expected JSON. msg("onLoad","1001","",false) gives
     * {"functionName":"onLoad","slotId":"1001","error":"","isReward":"false"}, with isReward
     * quoted as a string.
     */
    private static String msg(String function, String slotId, String error, boolean isReward) {
        return "{\"functionName\":\"" + function + "\",\"slotId\":\"" + slotId + "\",\"error\":\"" + error
                + "\",\"isReward\":\"" + isReward + "\"}";
    }

    /** The extra of the first ad record with this action and network uploaded to /nw/ad. */
    private JsonObject awaitAdRecord(String action, String network) throws Exception {
        // Polls the recorded requests until WAIT runs out, then fails with the message below.
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            for (StubServer.Request request : server.requests()) {
                // Only uploads to /nw/ad that have a body carry ad records.
                if (!"/nw/ad".equals(request.path) || request.body == null) {
                    continue;
                }
                // The body is a JSON object whose "ads" array holds the records.
                for (JsonElement ad : JsonParser.parseString(request.body).getAsJsonObject().getAsJsonArray("ads")) {
                    JsonObject record = ad.getAsJsonObject();
                    // Records without extra are skipped.
                    if (record.has("extra") && action.equals(record.get("action").getAsString())) {
                        // extra is a JSON string nested inside the record, so it is parsed a
                        // second time.
                        JsonObject extra = JsonParser.parseString(record.get("extra").getAsString()).getAsJsonObject();
                        // String.valueOf on a JsonElement gives its JSON text, with quotes, so the
                        // network is compared as a quoted string. A missing key gives "null" and
                        // never matches.
                        if (("\"" + network + "\"").equals(String.valueOf(extra.get("network")))) {
                            return extra;
                        }
                    }
                }
            }
            // The polling alarm uploads the stored records.
            host.advanceClock(Duration.ofSeconds(11));
            // Running the looper lets the alarm fired by the clock step send its upload.
            host.pumpFor(200);
        }
        // The message names the action and network that never arrived.
        throw new AssertionError("no " + action + " record of " + network + " reached /nw/ad");
    }
}
