/*
 * Drives the ad SDK end to end under Robolectric. The first test that needs it starts one
 * StubServer, and the server is stopped after the class; it serves CONFIG as the ad config along
 * with a rewritten guide video config. Tests load through the public entry points, call engines
 * and network managers directly, or fire callbacks on listeners read by reflection, recording
 * outcomes in AdEvents lists. The remaining tests check AdConfigBean.isValid, SaltedCodec with
 * EncryptedPrefs, ConfigExpiryChecker and AdUtils without the server.
 */
package com.velmetro;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import mobi.melvono.AdEvents;
import mobi.melvono.BannerAd;
import mobi.melvono.InterstitialAd;
import mobi.melvono.RewardAd;
import mobi.melvono.StormSdk;
import mobi.melvono.base.GuideConfigBean;
import mobi.melvono.base.InterstitialAdData;
import mobi.melvono.base.StormAdOption;
import mobi.melvono.example.Host;
import mobi.selnoto.anay.lite.AnalyticsSdk;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the ad jobs rest on: config validation, the flow walk's error paths (with a config of
 * its own, fetched plain from /v3/config), the encrypted store and the expiry check.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private static final long WAIT = 20000;
    /**
     * Written with single quotes and turned into JSON by the replace. Slot -1001 is the closed
     * default slot and 1001 the open reward slot. Slots 2001 to 2004, 2006 and 2007 each set up
     * one path of the interstitial walk: an unknown name, a closed slot, an empty flow, no fill, a
     * Unity placement that is not ready, and Fyber.
     */
    private static final String CONFIG = ("{'code':0,'version':'5','segment_id':'1','update_interval':3600,"
            + "'dsp_info':[{'name':'ApplovinReward','appid':'k'},{'name':'UnityReward','appid':'game'},{'name':'FyberReward','appid':'pub'}],'slot_list':["
            + "{'slot_id':'-1001','slot_name':'default','open_status':false,'sequence_flow':[{'dsp_name':'ApplovinReward','ad_unit_id':'zone'}]},"
            + "{'slot_id':'1001','slot_name':'reward','open_status':true,'sequence_flow':[{'dsp_name':'ApplovinReward','ad_unit_id':'zone'}]},"
            + "{'slot_id':'2001','slot_name':'unknown','open_status':true,'sequence_flow':[{'dsp_name':'NoSuchDsp','ad_unit_id':'x'},"
            + "{'dsp_name':'FacebookInterstitial','ad_unit_id':'facebook-interstitial'}]},"
            + "{'slot_id':'2002','slot_name':'closed','open_status':false,'sequence_flow':[{'dsp_name':'FacebookInterstitial','ad_unit_id':'fb'}]},"
            + "{'slot_id':'2003','slot_name':'no_flow','open_status':true,'sequence_flow':[]},"
            + "{'slot_id':'2004','slot_name':'no_fill','open_status':true,'sequence_flow':[{'dsp_name':'AdmobInterstitial','ad_unit_id':'admob-nofill'}]},"
            + "{'slot_id':'2006','slot_name':'unity_not_ready','open_status':true,'sequence_flow':[{'dsp_name':'UnityInterstitial','ad_unit_id':'unity-nofill'},"
            + "{'dsp_name':'FacebookInterstitial','ad_unit_id':'fb'}]},"
            + "{'slot_id':'2007','slot_name':'fyber','open_status':true,'sequence_flow':[{'dsp_name':'FyberInterstitial','ad_unit_id':'fyber'}]}]}")
            .replace('\'', '"');
    /** An empty dsp name fails the config check, so the walk meets it only from other callers. */
    private static final String EMPTY_DSP = ("{'slot_list':[{'slot_id':'2005','slot_name':'empty_dsp','open_status':true,"
            + "'sequence_flow':[{'dsp_name':'','ad_unit_id':'a'},{'dsp_name':'FacebookInterstitial','ad_unit_id':'fb'}]}]}").replace('\'', '"');
    /**
     * Static so all tests share one server and one SDK start; startSdk starts them only while this
     * is null.
     */
    private static StubServer server;
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The first caller writes both temp files, starts the server, initializes analytics and ads,
     * then waits until the ad config has been fetched. Later callers return at once.
     */
    private void startSdk() throws Exception {
        if (server == null) {
            Path config = Files.createTempFile("ad_config", ".json");
            config.toFile().deleteOnExit();
            Files.write(config, CONFIG.getBytes(StandardCharsets.UTF_8));
            // The guide video file has the guide file's version, so the video request, which sends
            // the guide config's file_ver, is answered {"code":102}.
            Path video = Files.createTempFile("guide_video", ".json");
            video.toFile().deleteOnExit();
            Files.write(video, new String(Files.readAllBytes(Paths.get("stubs/samples/guide_video_config.json")), StandardCharsets.UTF_8)
                    .replace("\"file_ver\": \"21\"", "\"file_ver\": \"11\"").getBytes(StandardCharsets.UTF_8));
            Properties settings = new Properties();
            settings.setProperty("stub.adConfig", config.toString());
            settings.setProperty("stub.guideVideoConfig", video.toString());
            server = new StubServer(settings);
            server.start();
            AnalyticsSdk.init(host.app, server.url(), null, "t", "c", null, "rules", server.requestKey, server.responseKey);
            // init must return true, or every later test would run against an SDK that never
            // started.
            assertTrue(StormSdk.init(host.app, new StormAdOption.Builder().setAdHost(server.url()).setPubId("rules").build()));
            host.waitUntil("the ad config", () -> AdConfigManager.getConfig() != null, WAIT);
        }
    }

    @Test
    public void flowWalkErrorPaths() throws Exception {
        startSdk();
        AdEvents events = new AdEvents();
        // 9999 is absent from CONFIG, 2002 is closed, 2003 has no flow, 2004 has only a no-fill
        // AdMob flow, and 2001 has an unknown name before Facebook, so each load ends on a
        // different path.
        for (String slot : new String[] {"9999", "2002", "2003", "2004", "2001"}) {
            InterstitialAd.loadAd(slot, events);
        }
        AdEvents banner = new AdEvents();
        // 2001 is also loaded as a banner, where neither of its dsp names is a banner network.
        BannerAd.loadAd("2001", banner);
        host.waitUntil("the walks' ends", () -> events.has("loaded 2001 FacebookInterstitial")
                && events.has("error 2004 flow no ad filled") && banner.has("error 2001 flow no ad filled"), WAIT);
        // An empty dsp name ends the walk; the next flow is not tried.
        AdConfigBean.SlotInfo slot = new Gson().fromJson(EMPTY_DSP, AdConfigBean.class).getSlot("2005");
        // Starts the walk at flow index 0, the item with the empty name.
        InterstitialAdController.loadInterstitialFlow(host.app, slot, slot.getSequenceFlow(), 0, events, null);
        host.pumpFor(300);
        List<String> got = new ArrayList<>(events.list);
        // Sorted because the walks finish in no fixed order. The banner list below is compared
        // unsorted, since its single walk posts its events in flow order.
        Collections.sort(got);
        assertEquals(Arrays.asList("error 2001 unknown dsp name NoSuchDsp", "error 2002 slot not enable", "error 2003 no sequence flow",
                "error 2004 flow no ad filled", "error 2005 dsp name is empty", "error 9999 slot config not found",
                "loaded 2001 FacebookInterstitial"), got);
        // An unknown name is passed over: a Facebook interstitial is no banner either, so the walk runs out.
        assertEquals(Arrays.asList("error 2001 unknown dsp name NoSuchDsp", "error 2001 unknown dsp name FacebookInterstitial",
                "error 2001 flow no ad filled"), banner.list);
    }

    @Test
    public void interstitialEnginesAnswerEveryLoad() throws Exception {
        startSdk();
        // Both networks must be initialized, or the Unity and Fyber flows would fail for that
        // reason instead of the ones under test.
        host.waitUntil("Unity and Fyber", () -> UnityRewardAdManager.getInstance().isInitialized()
                && FyberRewardManager.getInstance().isInitialized(), WAIT);
        // A Unity placement that is not ready fails its flow, so the walk goes on.
        AdEvents unity = new AdEvents();
        InterstitialAd.loadAd("2006", unity);
        AdEvents first = new AdEvents();
        InterstitialAd.loadAd("2007", first);
        host.waitUntil("the loads", () -> unity.has("loaded 2006 FacebookInterstitial") && first.has("loaded 2007 FyberInterstitial"), WAIT);
        // Fyber's display starts its next fetch; a load meanwhile is answered when that fetch ends.
        AdEvents second = new AdEvents();
        // show removes the cached 2007 ad before displaying it, and the load right after starts
        // while Fyber's own next fetch is still running.
        InterstitialAd.show("2007");
        InterstitialAd.loadAd("2007", second);
        host.waitUntil("the second Fyber load", () -> second.has("loaded 2007 FyberInterstitial"), WAIT);
        assertEquals(Arrays.asList("loaded 2006 FacebookInterstitial"), unity.list);
        // The first listener also sees the display, opened then closed, after its load; the second
        // sees only its load.
        assertEquals(Arrays.asList("loaded 2007 FyberInterstitial", "opened 2007", "closed 2007"), first.list);
        assertEquals(Arrays.asList("loaded 2007 FyberInterstitial"), second.list);
    }

    @Test
    public void rewardShowsEndOnCloseAndOnErrors() throws Exception {
        startSdk();
        host.waitUntil("the reward networks", () -> AppLovinRewardAdManager.getInstance().isInitialized()
                && UnityRewardAdManager.getInstance().isInitialized(), WAIT);
        AdConfigBean.SequenceFlowItem flow = AdConfigManager.getConfig().getSlot("1001").getSequenceFlow().get(0);
        AdEvents events = new AdEvents();
        // AppLovin's ad object is not there yet: the load waits instead of failing.
        AppLovinRewardAdManager appLovin = AppLovinRewardAdManager.getInstance();
        // The manager's field is swapped out here and restored in finally, so the other tests keep
        // a working AppLovin ad.
        AppLovinIncentivizedInterstitial ad = appLovin.incentivizedAd;
        appLovin.incentivizedAd = null;
        try {
            assertFalse(new ApplovinRewardAdEngine(host.app, flow, new AdEvents(), null).load("1001", 0));
        } finally {
            appLovin.incentivizedAd = ad;
        }
        // AdMob: a rewarded show without a show listener leaves nothing for the next, skipped, show.
        AdmobRewardManager admob = AdmobRewardManager.getInstance();
        // Read by reflection because the listener is private; calling its methods plays AdMob's
        // callbacks without a real ad.
        RewardedVideoAdListener admobCallbacks = field(admob, "rewardListener");
        admob.pendingShow = new Pair<>("1001", new AdmobRewardEngine(host.app, flow, null, null));
        // The first close has no show listener but a granted reward. If the flag survived that
        // close, the second close would report a reward instead of finish 1001 false.
        admob.rewardGranted = true;
        admobCallbacks.onRewardedVideoAdClosed();
        admob.pendingShow = new Pair<>("1001", new AdmobRewardEngine(host.app, flow, null, events));
        admobCallbacks.onRewardedVideoAdClosed();
        // Facebook: a close without an impression.
        FacebookRewardManager.getInstance().adListener.onRewardedVideoClosed();
        // Fyber: no activity to show in.
        UnityPlayer.currentActivity = null;
        // With UnityPlayer.currentActivity cleared just above, which ComponentHolder returns as
        // the SDK's activity, this show fails with activity is null; the next line restores it.
        new FyberRewardEngine(host.app, flow, null, events).show("1001");
        UnityPlayer.currentActivity = host.activity;
        // Unity: a show error ends the reward show and the interstitial show in progress.
        UnityRewardAdManager unityAds = UnityRewardAdManager.getInstance();
        IUnityAdsListener unityCallbacks = field(unityAds, "adsListener");
        // The pending reward show is tagged with slot 1002, not 1001, so its error line stands
        // apart from the AdMob and Fyber entries.
        unityAds.pendingShow = new Pair<>("1002", new UnityRewardAdEngine(host.app, flow, null, events));
        unityAds.addShowingInterstitial("placement", new InterstitialAdEngine.InterstitialEngineListener() {
            @Override public void onLoaded(InterstitialAdData data) { }
            @Override public void onError(String message) { events.list.add("interstitial error " + message); }
            @Override public void onClicked() { }
            @Override public void onOpened() { events.list.add("interstitial opened"); }
            @Override public void onClosed() { events.list.add("interstitial closed"); }
        });
        // One SHOW_ERROR ends both shows: the reward show reports error 1002 error, and the
        // interstitial listener gets show error.
        unityCallbacks.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "failed");
        // Start and finish for the same placement afterwards add nothing, so no interstitial
        // opened or closed line appears.
        unityCallbacks.onUnityAdsStart("placement");
        unityCallbacks.onUnityAdsFinish("placement", UnityAds.FinishState.COMPLETED);
        assertEquals(Arrays.asList("finish 1001 false", "error 1001 activity is null", "error 1002 error", "interstitial error show error"),
                events.list);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void guideAdLoadDeliversEachGuideConfigOnce() throws Exception {
        startSdk();
        host.waitUntil("the guide config", () -> GuideConfigManager.getGuideConfig() != null, WAIT);
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        // What StormSdk.requestAd runs while no update infos are cached.
        GuideUpdateManager.loadGuideAd("guide", new StormSdk.BottomAdListener() {
            @Override
            public void onLoadSuccess(String slotId, List<GuideConfigBean.UpdateInfo> updateInfos) {
                for (GuideConfigBean.UpdateInfo info : updateInfos) {
                    got.add(info.packageName);
                }
            }

            @Override
            public void onLoadError(String slotId, String errorMsg) {
                got.add("error " + errorMsg);
            }
        });
        // Exactly two answers are expected. The wait stops at two, and the extra 300 ms gives a
        // third, duplicate answer time to show up before the size check.
        host.waitUntil("both answers", () -> got.size() >= 2, WAIT);
        host.pumpFor(300);
        // The video request's {"code":102} keeps the video config: the guide's infos come once.
        assertEquals(got.toString(), 1, Collections.frequency(got, "com.example.guide"));
        assertEquals(got.toString(), 2, got.size());
    }

    @Test
    public void lteIsNamedInTheConnectionType() {
        // The shadow TelephonyManager reports LTE, which getNetworkTypeName must map to lte.
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("lte", AdUtils.getNetworkTypeName(host.app));
    }

    @Test
    public void closedDefaultRewardSlotSendsErrorsToTheListeners() throws Exception {
        startSdk();
        AdEvents load = new AdEvents();
        AdEvents show = new AdEvents();
        // Slot 1001 is open in CONFIG, but the default slot -1001 is closed, so both listeners get
        // one error naming -1001, not 1001.
        RewardAd.loadAd("1001", load);
        assertFalse(RewardAd.isReady("1001"));
        RewardAd.show("1001", show);
        host.pumpFor(300);
        assertEquals(Arrays.asList("error -1001 default slot not enable"), load.list);
        assertEquals(Arrays.asList("error -1001 default slot not enable"), show.list);
    }

    @Test
    public void adConfigBeanValidation() {
        // A minimal valid config in single-quote form; each case below swaps one substring to
        // break or probe a single rule.
        String base = "{'version':'1','update_interval':3600,'dsp_info':[{'name':'N','appid':'A'}],"
                + "'slot_list':[{'slot_id':'S','slot_name':'L','sequence_flow':[{'dsp_name':'D','ad_unit_id':'U'}]}]}";
        // The first case changes nothing, so it checks the base itself. The rest show that
        // update_interval must lie in 60 to 86400 inclusive and that dsp_info and slot_list need
        // at least one entry. They also show that a null dsp entry fails, that removing or
        // emptying name, appid, slot_id, slot_name, dsp_name or ad_unit_id fails, and that
        // sequence_flow must be present but may be empty.
        String[][] cases = {
                // replaced, by, valid
                {"", "", "true"},
                {"'version':'1'", "'version':''", "false"},
                {"3600", "59", "false"},
                {"3600", "60", "true"},
                {"3600", "86400", "true"},
                {"3600", "86401", "false"},
                {"[{'name':'N','appid':'A'}]", "[]", "false"},
                {"[{'name':'N','appid':'A'}]", "[null]", "false"},
                {"'name':'N',", "", "false"},
                {"'appid':'A'", "'appid':''", "false"},
                {"'slot_list':[{'slot_id':'S','slot_name':'L','sequence_flow':[{'dsp_name':'D','ad_unit_id':'U'}]}]", "'slot_list':[]", "false"},
                {"'slot_id':'S',", "", "false"},
                {"'slot_name':'L'", "'slot_name':''", "false"},
                {",'sequence_flow':[{'dsp_name':'D','ad_unit_id':'U'}]", "", "false"},
                {"[{'dsp_name':'D','ad_unit_id':'U'}]", "[]", "true"},
                {"'dsp_name':'D'", "'dsp_name':''", "false"},
                {"'ad_unit_id':'U'", "'ad_unit_id':''", "false"},
        };
        for (String[] c : cases) {
            // The quote swap runs after the substitution, so the case strings use the same
            // single-quote form as base.
            String json = base.replace(c[0], c[1]).replace('\'', '"');
            assertEquals(json, Boolean.parseBoolean(c[2]), new Gson().fromJson(json, AdConfigBean.class).isValid());
        }
    }

    @Test
    public void saltedCodecAndEncryptedPrefsRoundTrip() {
        SaltedCodec codec = new SaltedCodec("test-salt");
        String text = "ünïcode ✓ " + "long enough for Base64 to break its lines ".repeat(5);
        // The encoded value must not contain the plain text yet must decode back to it exactly,
        // including non-ASCII characters and a text long enough to span several Base64 lines.
        String stored = codec.encodeValue(text);
        assertFalse(stored.contains("ünïcode"));
        assertEquals(text, codec.decodeValue(stored));
        // Key encoding gives the same result for one salt and differs between salts, which is what
        // lets a later start find the same entries.
        assertEquals(codec.encodeKey("key"), new SaltedCodec("test-salt").encodeKey("key"));
        assertNotEquals(codec.encodeKey("key"), new SaltedCodec("other-salt").encodeKey("key"));
        // Input that is not Base64 comes back unchanged rather than throwing.
        assertEquals("not base64!", codec.decodeValue("not base64!"));
        SaltedCodec none = new SaltedCodec("");
        assertEquals("key", none.encodeKey("key"));
        assertEquals(text, none.encodeValue(text));

        EncryptedPrefs prefs = new EncryptedPrefs(host.app, "rules", codec);
        // For bad, whose stored text is not a number, getLong returns the default 7 instead of
        // throwing.
        prefs.edit().putString("name", text).putLong("time", 1234567890123L).putString("bad", "not a number").apply();
        assertEquals(text, prefs.getString("name", null));
        assertEquals(1234567890123L, prefs.getLong("time", 0));
        assertEquals(7, prefs.getLong("bad", 7));
        assertEquals("default", prefs.getString("missing", "default"));
        assertFalse(prefs.contains("missing"));
        // On disk: file name, keys and values all encoded.
        Map<String, ?> raw = host.app.getSharedPreferences(codec.prefsName("rules"), 0).getAll();
        // Three entries, one per key written; none shows a plain key, the text or the digits of
        // the long.
        assertEquals(3, raw.size());
        assertFalse(raw.toString(), raw.containsKey("name") || raw.toString().contains("ünïcode") || raw.toString().contains("1234567890123"));
        // The next start reads them back with the same salt; another salt finds nothing.
        assertEquals(text, new EncryptedPrefs(host.app, "rules", new SaltedCodec("test-salt")).getString("name", null));
        assertNull(new EncryptedPrefs(host.app, "rules", new SaltedCodec("other-salt")).getString("name", null));
    }

    @Test
    public void configExpiryChecker() throws Exception {
        // Built with the file expiry, the key key and a 3600000 ms (one hour) expiry.
        ConfigExpiryChecker checker = new ConfigExpiryChecker(host.app, "expiry", "key", 3600000L);
        assertTrue("never updated", checker.isExpired());
        checker.markUpdated();
        assertFalse(checker.isExpired());
        assertFalse("the mark is kept for the next start", new ConfigExpiryChecker(host.app, "expiry", "key", 3600000L).isExpired());
        assertTrue("marks are per key", new ConfigExpiryChecker(host.app, "expiry", "other", 3600000L).isExpired());
        // After 50 ms the same mark is older than a 20 ms expiry, so a checker built with 20 ms
        // sees it as expired.
        Thread.sleep(50);
        assertTrue("older than its expiry", new ConfigExpiryChecker(host.app, "expiry", "key", 20L).isExpired());
    }
}
