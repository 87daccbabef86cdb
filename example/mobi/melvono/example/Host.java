package mobi.melvono.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: an activity as UnityPlayer.currentActivity, the install-time
 * permissions, and a pump that runs the services and activities the code starts, fires due alarms
 * and idles the main looper.
 */
public class Host {
    /**
     * The Robolectric application; granted permissions and started services are tracked on its
     * shadow.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final Activity activity;
    /**
     * One instance per service class, created once and reused, as Android does for repeated
     * startService calls.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * Start ids count up across all services, from 1.
     */
    private int startId;

    public Host() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Scheduled alarms are put on the main looper, so advancing its clock fires them.
        ShadowAlarmManager.setAutoSchedule(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDKs reach the game's activity through this static field.
        UnityPlayer.currentActivity = activity;
    }

    /** One turn: idle the main looper, then run what the code started meanwhile. */
    public void pump() throws Exception {
        // Idling first runs posted work, which may itself start the services and activities
        // drained below.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Service service = services.get(cls);
            if (service == null) {
                service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().get();
                services.put(cls, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            // Each started activity gets a fresh instance taken through create, start and resume;
            // none is kept.
            Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        }
    }

    /** Pumps until the condition holds, or fails after the timeout. */
    public void waitUntil(String what, BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // Wall-clock time, not the Robolectric clock, because the wait covers real worker
            // threads and the network.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pump();
            // Sleeping lets background threads make progress between turns.
            Thread.sleep(20);
        }
        // One more turn lets the work started by whatever met the condition run.
        pump();
    }

    /** Pumps for a while, letting worker threads and the network answer. */
    public void pumpFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(20);
        }
    }

    /** Moves the device clock on, so that alarms due by then fire. */
    public void advanceClock(Duration duration) throws Exception {
        // Advances the main looper's clock, running the tasks and alarms due within duration.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        pump();
    }
}
