package mobi.melvono;

import android.content.pm.Signature;

import com.velmetro.AdConfigManager;
import com.velmetro.AdmobRewardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

import mobi.melvono.base.StormAdOption;
import mobi.melvono.example.Host;
import mobi.selnoto.anay.lite.AnalyticsSdk;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The adup option: liborz's testJ never matches SignatureUtil.buildMd5Token, so every place that
 * checks it asks the process to exit with status 1 before any ad work or listener call.
 */
@RunWith(RobolectricTestRunner.class)
public class AdupCheckTest {

    /** Turns System.exit into an exception that records the status. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Volatile so a status set on another thread is seen by the test thread.
         */
        volatile Integer status;

        /**
         * Every other permission is allowed, so installing the trap blocks nothing but exits.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Recorded before throwing, so the status is kept even if the SDK swallows the
            // exception.
            this.status = status;
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    private final ExitTrap trap = new ExitTrap();

    @Test
    public void adupCheckNeverPassesAndEveryCheckExits() throws Exception {
        StubServer server = new StubServer();
        server.start();
        // Installed only inside the try, so the finally always removes it and later tests never
        // inherit it.
        System.setSecurityManager(trap);
        try {
            Host host = new Host();
            // An installed app is signed, so SignatureUtil.buildMd5Token has a certificate to hash.
            shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).signatures =
                    new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
            AnalyticsSdk.init(host.app, server.url(), null, "t", "c", null, "adup", server.requestKey, server.responseKey);
            assertTrue(StormSdk.init(host.app, new StormAdOption.Builder().setAdHost(server.url()).setPubId("adup")
                    .setPubKey(server.pubKey).setPubIv(server.pubIv).setAdup(true).build()));
            // The first good config starts the reward networks: AdmobRewardManager checks adup first.
            int status = -1;
            // Pumps until an exit is asked for or 20 s pass. On timeout status stays -1 and the
            // assertEquals below fails.
            for (long end = System.currentTimeMillis() + 20000; status == -1 && System.currentTimeMillis() < end; ) {
                status = exitStatusOf(() -> pump(host));
            }
            assertEquals(1, status);
            assertNotNull(AdConfigManager.getConfig());
            // The exit came before the reward manager finished starting.
            assertFalse(AdmobRewardManager.getInstance().isInitialized());

            AdEvents events = new AdEvents();
            assertEquals(1, exitStatusOf(() -> InterstitialAd.loadAd("2001", events)));
            assertEquals(1, exitStatusOf(() -> BannerAd.loadAd("3001", events)));
            assertEquals(1, exitStatusOf(() -> RewardAd.loadAd("1001", events)));
            // Ten pumps run anything still queued, so a callback that slipped past a check would
            // show up in events.
            for (int i = 0; i < 10; i++) {
                exitStatusOf(() -> pump(host)); // runs what the trapped exits left queued
            }
            assertTrue(events.list.toString(), events.list.isEmpty());
        } finally {
            System.setSecurityManager(null);
            server.stop();
        }
    }

    /**
     * Wraps checked exceptions so pump fits a Runnable. RuntimeExceptions, including the trap's
     * SecurityException, pass through unchanged for exitStatusOf to catch.
     */
    private static void pump(Host host) {
        try {
            host.pumpFor(20);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the call; returns the status of the exit it asked for (a trapped exit also ends the main looper's turn), or -1. */
    private int exitStatusOf(Runnable call) {
        // Cleared first, so a status left by an earlier call is never returned.
        trap.status = null;
        try {
            call.run();
        } catch (SecurityException e) {
            // the trapped exit
        }
        return trap.status == null ? -1 : trap.status;
    }
}
