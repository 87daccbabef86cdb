/*
 * Exercises PollingTask and TaskManager under Robolectric. Alarm delays are read back from the
 * shadow AlarmManager and polling state is planted in KeyValueDb under poll_time_db_key. Local
 * StubServers receive the uploads, so the tests can count them by path and body.
 */
package com.a.task;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import mobi.selnoto.anay.lite.StatService;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the analytics jobs rest on: the polling backoff and when stored batches are deleted. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Seconds until the pending polling alarm. */
    private long pollDelay() {
        // Asserts that exactly one alarm is pending, so each schedule must replace the previous
        // one, then converts its trigger time to whole seconds from now, truncating.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        return (alarms.peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime()) / 1000;
    }

    @Test
    public void pollingBacksOffAndResumesFromStoredState() {
        PollingTask polling = new PollingTask(context, StatService.class);
        polling.start();
        List<Long> delays = new ArrayList<>();
        delays.add(pollDelay());
        for (int i = 0; i < 16; i++) {
            polling.onTrigger("anay_polling_driver_event");
            delays.add(pollDelay());
        }
        // The expected sequence is six 10 s delays (the start plus five triggers), then three at
        // 20 s, then a doubling on every trigger. 1280 would double to 2560, which the 1800 s cap
        // cuts to 1800.
        assertEquals("[10, 10, 10, 10, 10, 10, 20, 20, 20, 40, 80, 160, 320, 640, 1280, 1800, 1800]", delays.toString());

        // A new process resumes from the stored "interval,attempts".
        KeyValueDb.of(context).put("poll_time_db_key", "10,5");
        // With 5 attempts stored at 10 s, the next alarm stays at 10 s and the count rises to 6,
        // giving the sixth 10 s delay of the sequence above.
        new PollingTask(context, StatService.class).onTrigger("anay_polling_driver_event");
        assertEquals(10, pollDelay());
        assertEquals("10,6", KeyValueDb.of(context).get("poll_time_db_key"));
        KeyValueDb.of(context).put("poll_time_db_key", "20,3");
        // Three attempts at 20 s are used up, so the interval doubles to 40 s.
        new PollingTask(context, StatService.class).onTrigger("anay_polling_driver_event");
        assertEquals(40, pollDelay());
        // Unreadable state restarts at 10 s; start() keeps a stored interval at or past its 40 s cap.
        KeyValueDb.of(context).put("poll_time_db_key", "bad");
        new PollingTask(context, StatService.class).onTrigger("anay_polling_driver_event");
        assertEquals(10, pollDelay());
        KeyValueDb.of(context).put("poll_time_db_key", "1800,1");
        new PollingTask(context, StatService.class).start();
        assertEquals(40, pollDelay());
    }

    @Test
    public void aSyncCutShortBringsTheNextPollForward() throws Exception {
        StubServer server = new StubServer();
        server.start();
        try {
            // Polling has backed off to 30 minutes.
            KeyValueDb.of(context).put("poll_time_db_key", "1800,1");
            TaskManager tasks = new TaskManager(context, StatService.class);
            tasks.onAction("anay_action_stat_init", config(server.url(), server.responseKey));
            // One more row than the 101 batches of 50 that one sync uploads.
            for (int i = 0; i <= 101 * 50; i++) {
                // Runs for i from 0 to 5050, writing 5051 rows in all and leaving exactly one for
                // the second sync.
                KeyValueDb.of(context).saveAd("{}", "db_event_task_ad_event_key");
            }
            tasks.onAction("anay_polling_driver_event", null);
            // The first sync sends 101 ad batches and, stopping with a row left, pulls the pending
            // poll in from 1800 s to 10 s.
            assertEquals(101, count(server, "/nw/ad", "ads"));
            assertEquals(10, pollDelay());
            tasks.onAction("anay_polling_driver_event", null);
            // The second sync sends the one leftover row as request 102 and empties the ad table.
            assertEquals(102, count(server, "/nw/ad", "ads"));
            assertTrue(KeyValueDb.of(context).queryAds(50, new ArrayList<>(), null).isEmpty());
        } finally {
            server.stop();
        }
    }

    /**
     * Serializes an AppConfig into the JSON that the anay_action_stat_init action takes, pointing
     * uploads at the given url and reading answers with the given response key.
     */
    private static String config(String url, String responseKey) {
        AppConfig config = new AppConfig();
        config.setAnalyticsUrl(url);
        config.setAppId("app-id");
        config.setEncodeKey("stand-in-request-key");
        config.setDecodeKey(responseKey);
        return new Gson().toJson(config);
    }

    private static long count(StubServer server, String path, String fragment) {
        // Counts requests to one path whose body contains a fragment, so event uploads on /nw/nx
        // and ad uploads on /nw/ad are told apart.
        return server.requests().stream().filter(r -> path.equals(r.path) && r.body.contains(fragment)).count();
    }

    @Test
    public void batchesAreDeletedOnlyAfterCodeZero() throws Exception {
        Properties otherKey = new Properties();
        otherKey.setProperty("stub.responseKey", "another-response-key");
        StubServer badAnswer = new StubServer(otherKey);
        StubServer stopped = new StubServer();
        StubServer good = new StubServer();
        badAnswer.start();
        stopped.start();
        good.start();
        // The url is kept and the server is stopped, so later uploads to it fail to connect.
        String stoppedUrl = stopped.url();
        stopped.stop();
        try {
            TaskManager tasks = new TaskManager(context, StatService.class);
            // The client expects the good response key; badAnswer encrypts its {"code":0} with another.
            tasks.onAction("anay_action_stat_init", config(badAnswer.url(), good.responseKey));
            tasks.onAction("anay_event_task_events", "{\"category\":\"cat\",\"action\":\"kept\"}");
            tasks.onAction("anay_event_task_ads", "{\"category\":\"cat\",\"action\":\"kept-ad\"}");
            tasks.onAction("anay_polling_driver_event", null);
            // Each row reached badAnswer once, but the client could not read the code 0 in its
            // answer with the expected key, so the rows stay stored.
            assertEquals(1, count(badAnswer, "/nw/nx", "\"kept\""));
            assertEquals(1, count(badAnswer, "/nw/ad", "\"kept-ad\""));

            tasks.onAction("anay_action_stat_init", config(stoppedUrl, good.responseKey));
            // A connection failure to the stopped server must also leave the rows stored.
            tasks.onAction("anay_polling_driver_event", null);

            tasks.onAction("anay_action_stat_init", config(good.url(), good.responseKey));
            tasks.onAction("anay_polling_driver_event", null);
            // The rows kept through both failures arrive at the good server exactly once each.
            assertEquals(1, count(good, "/nw/nx", "\"kept\""));
            assertEquals(1, count(good, "/nw/ad", "\"kept-ad\""));
            // Answered with code 0: the rows are gone, and the next sync sends nothing.
            int requests = good.requests().size();
            tasks.onAction("anay_polling_driver_event", null);
            assertEquals(requests, good.requests().size());
            assertTrue(KeyValueDb.of(context).queryEvents(50, new ArrayList<>(), null).isEmpty());
            assertTrue(KeyValueDb.of(context).queryAds(50, new ArrayList<>(), null).isEmpty());
        } finally {
            badAnswer.stop();
            good.stop();
        }
    }
}
