/*
 * Tests drive AnalyticsSdk's static API from a Robolectric host and check what a StubServer,
 * started fresh for each test, received. The records helper parses every request body on a path as
 * JSON and flattens its "events" and "ads" arrays, so find and count can match one field's string
 * value across all uploads. Most tests call init, act, then pollUntil, which steps the host clock
 * and pumps until the expected record arrives or the wall-clock limit passes. A few use
 * host.waitUntil, which does not move the clock, to show an upload that needs no timer. The
 * assertions expect events on "/nw/nx" and ad events on "/nw/ad".
 */
package mobi.selnoto.anay.lite;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.a.task.ConfigManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.melvono.example.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The analytics library's public jobs, each through StatService, SQLite and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSdkTest {
    /**
     * Wall-clock limit in milliseconds (20 s). pollUntil checks it against
     * System.currentTimeMillis, and it is also passed to host.waitUntil as the timeout.
     */
    private static final long WAIT = 20000;

    /**
     * These three empty activities are used only by realActiveOnlyFromActivitiesNotIgnored, which
     * puts the class names of the two Ignored ones into the ignore lists.
     */
    public static class TrackedActivity extends Activity {
    }

    public static class IgnoredByBuilder extends Activity {
    }

    public static class IgnoredBySetter extends Activity {
    }

    private StubServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, started before the Host is made, and tearDown stops it.
        // Request lists therefore never carry over between tests.
        server = new StubServer();
        server.start();
        host = new Host();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init() {
        // Hands the SDK the stub server's URL and its request and response keys with fixed ids.
        // The header assertions later expect "app-id" and "install-channel" back.
        AnalyticsSdk.init(host.app, server.url(), "af-key", "traffic", "install-channel", "bugly", "app-id",
                server.requestKey, server.responseKey);
    }

    /** Every uploaded record (events and ads) the server got on path. */
    private List<JsonObject> records(String path) {
        List<JsonObject> result = new ArrayList<>();
        for (StubServer.Request request : server.requests()) {
            // Requests without a body are skipped. A body that is not a JSON object makes
            // getAsJsonObject throw instead.
            if (path.equals(request.path) && request.body != null) {
                JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
                // Event and ad records go into one list, so a single field search covers both
                // upload kinds on that path.
                for (String list : new String[]{"events", "ads"}) {
                    if (body.has(list)) {
                        for (JsonElement record : body.getAsJsonArray(list)) {
                            result.add(record.getAsJsonObject());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first match in the order the server received the requests, or null. A field
     * holding an object, array or JSON null makes getAsString throw rather than not match.
     */
    private JsonObject find(String path, String field, String value) {
        for (JsonObject record : records(path)) {
            if (record.has(field) && value.equals(record.get(field).getAsString())) {
                return record;
            }
        }
        return null;
    }

    /**
     * Uses the same match as find, but counts every hit. Each call re-parses every request body.
     */
    private int count(String path, String field, String value) {
        int n = 0;
        for (JsonObject record : records(path)) {
            if (record.has(field) && value.equals(record.get(field).getAsString())) {
                n++;
            }
        }
        return n;
    }

    /** Fires polling alarms (clock on by 11 s at a time) until the condition holds. */
    private void pollUntil(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        // The condition is checked before any step, so a condition that already holds returns
        // without moving the clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round moves the host clock 11 s, then pumps, so the condition is rechecked
            // after every step.
            host.advanceClock(Duration.ofSeconds(11));
            host.pumpFor(100);
        }
    }

    @Test
    public void initUploadsDailyActiveOncePerDay() throws Exception {
        init();
        pollUntil("daily active", () -> find("/nw/nx", "type", "daily_active") != null);
        // Reads the header of the first request on any path. pollUntil has just seen a record, so
        // get(0) cannot be out of range.
        JsonObject header = JsonParser.parseString(server.requests().get(0).body).getAsJsonObject().getAsJsonObject("header");
        assertEquals("app-id", header.get("appId").getAsString());
        assertEquals("install-channel", header.get("installChannel").getAsString());
        // A later upload comes after the next active sync: the day's marker keeps a second one out.
        AnalyticsSdk.sendEvent("cat", "later", null, null, null, null);
        pollUntil("a later upload", () -> find("/nw/nx", "action", "later") != null);
        // Exactly one daily_active must remain after the later upload has arrived.
        assertEquals(1, count("/nw/nx", "type", "daily_active"));
    }

    @Test
    public void sendEventUploadsAndRejectsEmptyNames() throws Exception {
        init();
        AnalyticsSdk.sendEvent("cat", "act", "lab", "val", "extra", "eid");
        pollUntil("the event", () -> find("/nw/nx", "action", "act") != null);
        JsonObject event = find("/nw/nx", "action", "act");
        assertEquals("cat", event.get("category").getAsString());
        assertEquals("val", event.get("value").getAsString());
        assertEquals("extra", event.get("extra").getAsString());
        assertEquals("eid", event.get("eid").getAsString());
        // An empty or null category or action must throw. The other four arguments may be null, as
        // the calls above show.
        assertThrows(IllegalArgumentException.class, () -> AnalyticsSdk.sendEvent("", "act", null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> AnalyticsSdk.sendEvent(null, "act", null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> AnalyticsSdk.sendEvent("cat", "", null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> AnalyticsSdk.sendEvent("cat", null, null, null, null, null));
    }

    @Test
    public void countableEventUploadsItsCount() throws Exception {
        init();
        AnalyticsSdk.sendCountableEvent("cat", "counted", "lab", "val", 3);
        pollUntil("the countable event", () -> find("/nw/nx", "action", "counted") != null);
        assertEquals(3, find("/nw/nx", "action", "counted").get("count").getAsInt());
        // A negative count such as -1 must be rejected.
        assertThrows(IllegalArgumentException.class, () -> AnalyticsSdk.sendCountableEvent("cat", "counted", null, null, -1));
    }

    @Test
    public void immediateEventUploadsAtOnceUnlessRestricted() throws Exception {
        init();
        // The init action has not been handled yet: no stored config, so the event is dropped.
        AnalyticsSdk.sendEventImmediately("cat", "no-config", null, null, null, null);
        // Waits for the stored config first, so the offline and online events below differ only in
        // network state.
        host.waitUntil("the stored config", () -> ConfigManager.getInstance(host.app).getConfig() != null, WAIT);
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline. The saved info is put back so the
        // next call sees a network again.
        shadowOf(cm).setActiveNetworkInfo(null);
        AnalyticsSdk.sendEventImmediately("cat", "offline", null, null, null, null);
        shadowOf(cm).setActiveNetworkInfo(network);
        AnalyticsSdk.sendEventImmediately("cat", "online", null, null, null, null);
        // No clock advance: the immediate action uploads by itself, with every stored event.
        host.waitUntil("the immediate event", () -> find("/nw/nx", "action", "online") != null, WAIT);
        // The uploaded category carries an "imme_" prefix: "cat" becomes "imme_cat".
        assertEquals("imme_cat", find("/nw/nx", "action", "online").get("category").getAsString());
        // The online upload carries every stored event, so these two being absent shows they were
        // never stored.
        assertNull(find("/nw/nx", "action", "no-config"));
        assertNull(find("/nw/nx", "action", "offline"));
    }

    @Test
    public void adEventUploadsToAdPath() throws Exception {
        init();
        AnalyticsSdk.sendAdEvent("cat", "ad-act", "lab", Collections.singletonMap("k", "v"), "extra");
        pollUntil("the ad event", () -> find("/nw/ad", "action", "ad-act") != null);
        // The map argument arrives as the compact JSON string in the record's "extra" field.
        assertEquals("{\"k\":\"v\"}", find("/nw/ad", "action", "ad-act").get("extra").getAsString());
        // Ad events must not appear on the event path.
        assertNull(find("/nw/nx", "action", "ad-act"));
    }

    @Test
    public void realActiveOnlyFromActivitiesNotIgnored() throws Exception {
        AnalyticsBuilder builder = new AnalyticsBuilder.Builder().setAnalyticsUrl(server.url()).setAppId("app-id")
                .setEncodeKey(server.requestKey).setDecodeKey(server.responseKey).build();
        // The builder's ignoreActs field is set directly after build, and the setter adds a second
        // name after init, so both routes are covered.
        builder.ignoreActs = new String[]{IgnoredByBuilder.class.getName()};
        AnalyticsSdk.init(host.app, builder);
        AnalyticsSdk.setIgnoreActivity(new String[]{IgnoredBySetter.class.getName()});
        // setup() runs each ignored activity through its start-up lifecycle before the first
        // upload.
        Robolectric.buildActivity(IgnoredByBuilder.class).setup();
        Robolectric.buildActivity(IgnoredBySetter.class).setup();
        // Once the daily-active is up, any real-active stored before it would have gone with it.
        pollUntil("daily active", () -> find("/nw/nx", "type", "daily_active") != null);
        assertNull(find("/nw/nx", "action", "real_active"));

        // TrackedActivity is in neither ignore list, so only it should produce real_active.
        Robolectric.buildActivity(TrackedActivity.class).setup();
        pollUntil("real active", () -> find("/nw/nx", "action", "real_active") != null);
    }

    @Test
    public void setPropertyUploads() throws Exception {
        init();
        AnalyticsSdk.setProperty("level", "7");
        // This check reads the raw body text, because records() reads only the events and ads
        // arrays. The substring must match compact JSON exactly, with no spaces.
        pollUntil("the property", () -> server.requests().stream()
                .anyMatch(r -> r.body != null && r.body.contains("{\"properties\":{\"level\":\"7\"}}")));
    }

    @Test
    public void performInstallSendsOneRecord() throws Exception {
        init();
        // Two back-to-back calls, a pump, then a third call: each must still end in one install
        // record.
        AnalyticsSdk.performInstall(host.app);
        AnalyticsSdk.performInstall(host.app);
        host.pump();
        AnalyticsSdk.performInstall(host.app);
        AnalyticsSdk.sendEvent("cat", "after-install", null, null, null, null);
        pollUntil("the events", () -> find("/nw/nx", "action", "after-install") != null);
        assertEquals(1, count("/nw/nx", "type", "install"));
    }

    @Test
    public void conversionListenerHearsOrganicFirstLaunch() throws Exception {
        init();
        // An array lets the lambda store what it hears: isOrganic as a string, then isFirstLaunch.
        final String[] heard = new String[2];
        AnalyticsSdk.registerAFConversionListener((isOrganic, isFirstLaunch) -> {
            heard[0] = String.valueOf(isOrganic);
            heard[1] = isFirstLaunch;
        });
        host.waitUntil("conversion data", () -> heard[0] != null, WAIT);
        // Both "true" values match what the AppsFlyerLib stub sends when its "appsflyer" prefs
        // have no sent flag.
        assertEquals("true", heard[0]);
        assertEquals("true", heard[1]);
        AnalyticsSdk.unregisterAFConversionListener();
    }

    @Test
    public void deviceIdsAreStableAndUploaded() throws Exception {
        init();
        String guid = BaseDataProvider.getGuid(host.app);
        String gaid = BaseDataProvider.getGaid(host.app);
        int bucket = BaseDataProvider.getBucketId(host.app);
        assertNotNull(guid);
        assertNotNull(gaid);
        // The bucket must lie in [0, 100). The repeated reads below must return the same guid,
        // gaid and bucket.
        assertTrue(bucket >= 0 && bucket < 100);
        assertEquals(guid, BaseDataProvider.getGuid(host.app));
        assertEquals(gaid, BaseDataProvider.getGaid(host.app));
        assertEquals(bucket, BaseDataProvider.getBucketId(host.app));
        AnalyticsSdk.sendEvent("cat", "ids", null, null, null, null);
        // Any request will do here, since only the header is checked against the provider's ids.
        pollUntil("the upload", () -> !server.requests().isEmpty());
        JsonObject header = JsonParser.parseString(server.requests().get(0).body).getAsJsonObject().getAsJsonObject("header");
        assertEquals(guid, header.get("guid").getAsString());
        assertEquals(gaid, header.get("gaid").getAsString());
    }
}
