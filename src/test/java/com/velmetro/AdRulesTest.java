package com.velmetro;

import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
import mobi.melvono.base.StormAdOption;
import mobi.melvono.example.Host;
import mobi.selnoto.anay.lite.AnalyticsSdk;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the ad jobs rest on: config validation, the flow walk's error paths (with a config of
 * its own, fetched plain from /v3/config), the encrypted store and the expiry check.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private static final long WAIT = 20000;
    private static final String CONFIG = ("{'code':0,'version':'5','segment_id':'1','update_interval':3600,"
            + "'dsp_info':[{'name':'ApplovinReward','appid':'k'}],'slot_list':["
            + "{'slot_id':'-1001','slot_name':'default','open_status':false,'sequence_flow':[{'dsp_name':'ApplovinReward','ad_unit_id':'zone'}]},"
            + "{'slot_id':'1001','slot_name':'reward','open_status':true,'sequence_flow':[{'dsp_name':'ApplovinReward','ad_unit_id':'zone'}]},"
            + "{'slot_id':'2001','slot_name':'unknown','open_status':true,'sequence_flow':[{'dsp_name':'NoSuchDsp','ad_unit_id':'x'},"
            + "{'dsp_name':'FacebookInterstitial','ad_unit_id':'facebook-interstitial'}]},"
            + "{'slot_id':'2002','slot_name':'closed','open_status':false,'sequence_flow':[{'dsp_name':'FacebookInterstitial','ad_unit_id':'fb'}]},"
            + "{'slot_id':'2003','slot_name':'no_flow','open_status':true,'sequence_flow':[]},"
            + "{'slot_id':'2004','slot_name':'no_fill','open_status':true,'sequence_flow':[{'dsp_name':'AdmobInterstitial','ad_unit_id':'admob-nofill'}]}]}")
            .replace('\'', '"');
    /** An empty dsp name fails the config check, so the walk meets it only from other callers. */
    private static final String EMPTY_DSP = ("{'slot_list':[{'slot_id':'2005','slot_name':'empty_dsp','open_status':true,"
            + "'sequence_flow':[{'dsp_name':'','ad_unit_id':'a'},{'dsp_name':'FacebookInterstitial','ad_unit_id':'fb'}]}]}").replace('\'', '"');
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

    private void startSdk() throws Exception {
        if (server == null) {
            Path config = Files.createTempFile("ad_config", ".json");
            config.toFile().deleteOnExit();
            Files.write(config, CONFIG.getBytes(StandardCharsets.UTF_8));
            Properties settings = new Properties();
            settings.setProperty("stub.adConfig", config.toString());
            server = new StubServer(settings);
            server.start();
            AnalyticsSdk.init(host.app, server.url(), null, "t", "c", null, "rules", server.requestKey, server.responseKey);
            assertTrue(StormSdk.init(host.app, new StormAdOption.Builder().setAdHost(server.url()).setPubId("rules").build()));
            host.waitUntil("the ad config", () -> AdConfigManager.getConfig() != null, WAIT);
        }
    }

    @Test
    public void flowWalkErrorPaths() throws Exception {
        startSdk();
        AdEvents events = new AdEvents();
        for (String slot : new String[] {"9999", "2002", "2003", "2004", "2001"}) {
            InterstitialAd.loadAd(slot, events);
        }
        AdEvents banner = new AdEvents();
        BannerAd.loadAd("2001", banner);
        host.waitUntil("the walks' ends", () -> events.has("loaded 2001 FacebookInterstitial")
                && events.has("error 2004 flow no ad filled") && banner.has("error 2001 flow no ad filled"), WAIT);
        // An empty dsp name ends the walk; the next flow is not tried.
        AdConfigBean.SlotInfo slot = new Gson().fromJson(EMPTY_DSP, AdConfigBean.class).getSlot("2005");
        InterstitialAdController.loadInterstitialFlow(host.app, slot, slot.getSequenceFlow(), 0, events, null);
        host.pumpFor(300);
        List<String> got = new ArrayList<>(events.list);
        Collections.sort(got);
        assertEquals(Arrays.asList("error 2001 unknown dsp name NoSuchDsp", "error 2002 slot not enable", "error 2003 no sequence flow",
                "error 2004 flow no ad filled", "error 2005 dsp name is empty", "error 9999 slot config not found",
                "loaded 2001 FacebookInterstitial"), got);
        // An unknown name is passed over: a Facebook interstitial is no banner either, so the walk runs out.
        assertEquals(Arrays.asList("error 2001 unknown dsp name NoSuchDsp", "error 2001 unknown dsp name FacebookInterstitial",
                "error 2001 flow no ad filled"), banner.list);
    }

    @Test
    public void closedDefaultRewardSlotSendsErrorsToTheListeners() throws Exception {
        startSdk();
        AdEvents load = new AdEvents();
        AdEvents show = new AdEvents();
        RewardAd.loadAd("1001", load);
        assertFalse(RewardAd.isReady("1001"));
        RewardAd.show("1001", show);
        host.pumpFor(300);
        assertEquals(Arrays.asList("error -1001 default slot not enable"), load.list);
        assertEquals(Arrays.asList("error -1001 default slot not enable"), show.list);
    }

    @Test
    public void adConfigBeanValidation() {
        String base = "{'version':'1','update_interval':3600,'dsp_info':[{'name':'N','appid':'A'}],"
                + "'slot_list':[{'slot_id':'S','slot_name':'L','sequence_flow':[{'dsp_name':'D','ad_unit_id':'U'}]}]}";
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
            String json = base.replace(c[0], c[1]).replace('\'', '"');
            assertEquals(json, Boolean.parseBoolean(c[2]), new Gson().fromJson(json, AdConfigBean.class).isValid());
        }
    }

    @Test
    public void saltedCodecAndEncryptedPrefsRoundTrip() {
        SaltedCodec codec = new SaltedCodec("test-salt");
        String text = "ünïcode ✓ " + "long enough for Base64 to break its lines ".repeat(5);
        String stored = codec.encodeValue(text);
        assertFalse(stored.contains("ünïcode"));
        assertEquals(text, codec.decodeValue(stored));
        assertEquals(codec.encodeKey("key"), new SaltedCodec("test-salt").encodeKey("key"));
        assertNotEquals(codec.encodeKey("key"), new SaltedCodec("other-salt").encodeKey("key"));
        assertEquals("not base64!", codec.decodeValue("not base64!"));
        SaltedCodec none = new SaltedCodec("");
        assertEquals("key", none.encodeKey("key"));
        assertEquals(text, none.encodeValue(text));

        EncryptedPrefs prefs = new EncryptedPrefs(host.app, "rules", codec);
        prefs.edit().putString("name", text).putLong("time", 1234567890123L).putString("bad", "not a number").apply();
        assertEquals(text, prefs.getString("name", null));
        assertEquals(1234567890123L, prefs.getLong("time", 0));
        assertEquals(7, prefs.getLong("bad", 7));
        assertEquals("default", prefs.getString("missing", "default"));
        assertFalse(prefs.contains("missing"));
        // On disk: file name, keys and values all encoded.
        Map<String, ?> raw = host.app.getSharedPreferences(codec.prefsName("rules"), 0).getAll();
        assertEquals(3, raw.size());
        assertFalse(raw.toString(), raw.containsKey("name") || raw.toString().contains("ünïcode") || raw.toString().contains("1234567890123"));
        // The next start reads them back with the same salt; another salt finds nothing.
        assertEquals(text, new EncryptedPrefs(host.app, "rules", new SaltedCodec("test-salt")).getString("name", null));
        assertNull(new EncryptedPrefs(host.app, "rules", new SaltedCodec("other-salt")).getString("name", null));
    }

    @Test
    public void configExpiryChecker() throws Exception {
        ConfigExpiryChecker checker = new ConfigExpiryChecker(host.app, "expiry", "key", 3600000L);
        assertTrue("never updated", checker.isExpired());
        checker.markUpdated();
        assertFalse(checker.isExpired());
        assertFalse("the mark is kept for the next start", new ConfigExpiryChecker(host.app, "expiry", "key", 3600000L).isExpired());
        assertTrue("marks are per key", new ConfigExpiryChecker(host.app, "expiry", "other", 3600000L).isExpired());
        Thread.sleep(50);
        assertTrue("older than its expiry", new ConfigExpiryChecker(host.app, "expiry", "key", 20L).isExpired());
    }
}
