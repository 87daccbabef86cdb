/*
 * Drives the polling alarm with a growing delay. start() cancels any pending alarm and schedules
 * one within 40 s, and each trigger reschedules with a cap of 180 s in debug mode or 1800 s
 * otherwise. The delay comes from nextPollInterval, which advances a PollState cached on the
 * instance. That state is saved to the key-value store as "interval,attempts".
 */
package com.a.task;

import android.content.Context;
import android.support.annotation.NonNull;

import mobi.selnoto.anay.lite.StatService;

public class PollingTask extends TaskScheduler {
    private Class<?> targetClass;
    private Context context;
    /**
     * Loaded lazily once per instance; later reads use this copy, while saves write through to
     * storage.
     */
    private PollState pollState;

    public PollingTask(Context context, Class<?> targetClass) {
        this.context = context;
        this.targetClass = targetClass;
    }

    /**
     * Sets how many runs an interval gets before doubling: 6 at 10 s, 3 at 20 s and 1 at any other
     * interval. That gives 60 s at 10 s, then 60 s at 20 s, then one run per step from 40 s on.
     */
    private int multiplierFor(int interval) {
        return interval == 10 ? 6 : (interval == 20 ? 3 : 1);
    }

    /**
     * When the stored interval already meets the cap it returns the cap without advancing or
     * saving. A stored 80 s with cap 40 yields 40 s and stays 80 in storage.
     */
    private long computeDelayMillis(Context ctx, int maxSeconds) {
        PollState state = loadPollState(ctx);
        int delay;
        if (state.intervalSeconds >= maxSeconds) {
            delay = maxSeconds;
        } else {
            int nextDelay = nextPollInterval(state, maxSeconds);
            savePollState(ctx, state);
            delay = nextDelay;
        }
        return delay * 1000L;
    }

    private void savePollState(Context ctx, @NonNull PollState state) {
        state.save(ctx);
    }

    @Override
    public void start() {
        // Any pending polling alarm is cancelled first, then polling starts afresh (cap 40 s).
        TaskScheduler.cancel(context, targetClass, "anay_polling_driver_event");
        schedule(context, targetClass,
                "anay_polling_driver_event", computeDelayMillis(context, 40), 100100);
    }

    // Starts at 10 seconds and doubles the interval (up to maxSeconds) after it has been used enough times.
    protected int nextPollInterval(@NonNull PollState state, int maxSeconds) {
        int interval;
        // A fresh or unparsable state (either value 0) restarts the sequence at 10 s.
        if (state.intervalSeconds == 0 || state.attempts == 0) {
            interval = 10;
            state.attempts = 1;
        } else {
            int threshold = multiplierFor(state.intervalSeconds);
            if (state.attempts >= threshold) {
                // With cap 1800 the steps run 10, 20, 40, 80, 160, 320, 640, 1280 and then 1800,
                // since 2560 is clipped.
                interval = Math.min(state.intervalSeconds * 2, maxSeconds);
                state.attempts = 1;
            } else {
                interval = state.intervalSeconds;
                state.attempts++;
            }
        }
        state.intervalSeconds = interval;
        return interval;
    }

    @NonNull
    protected PollState loadPollState(Context context) {
        if (pollState == null) {
            pollState = PollState.load(context);
        }
        return pollState;
    }

    @Override
    public void onTrigger(String taskName) {
        if (taskName != null && taskName.length() > 0) {
            if (taskName.equals("anay_polling_driver_event")) {
                // Only the named polling event is handled; other names and null or empty ones are
                // ignored.
                long delay = computeDelayMillis(context, StatService.DebugMode ? 180 : 1800);
                schedule(context, targetClass, "anay_polling_driver_event", delay, 100100);
            }
        }

    }

    public static class PollState {
        private int attempts;
        private int intervalSeconds;

        /**
         * parts[0] is the interval and parts[1] the attempts. A value without exactly one comma,
         * or with non-numbers, leaves zeros, which restart polling at 10 s.
         */
        private PollState(Context context) {
            KeyValueDb.KvStore db = KeyValueDb.of(context);
            String raw = db.get("poll_time_db_key");
            if (raw != null && raw.length() > 0) {
                String[] parts = raw.split(",");
                if (parts.length == 2) {
                    attempts = parseIntOrZero(parts[1]);
                    intervalSeconds = parseIntOrZero(parts[0]);
                }
            }
        }

        public PollState() {
        }

        private int parseIntOrZero(String value) {
            int result = 0;
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
            return result;
        }

        public static PollState load(Context context) {
            return new PollState(context);
        }

        public void save(Context context) {
            // Writes the same interval-then-attempts order the constructor parses.
            String value = String.format("%d,%d", intervalSeconds, attempts);
            KeyValueDb.of(context).put("poll_time_db_key", value);
        }
    }
}
