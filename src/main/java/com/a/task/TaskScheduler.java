package com.a.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import mobi.selnoto.anay.lite.StatService;

/**
 * Named one-shot alarms that start a service with the name as its action; subclasses say when to
 * start and what to do when a named alarm comes back.
 */
public abstract class TaskScheduler {
    // The request code each name was scheduled with, so cancel finds the same PendingIntent.
    private static final Map<String, Integer> requestCodes = new HashMap<>();

    public abstract void start();

    public abstract void onTrigger(String taskName);

    /**
     * Same class, action and request code give the same PendingIntent, so FLAG_UPDATE_CURRENT
     * swaps in the new extras rather than adding a second one, and cancel can rebuild the match.
     */
    private static PendingIntent pendingIntent(Context context, Class<?> cls, String name, int requestCode) {
        Intent intent = new Intent(context, cls);
        // The name is also the intent action, so alarms of different names stay apart.
        intent.setAction(name);
        intent.putExtra(StatService.EXTRA_ACTION, name);
        return PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static synchronized void schedule(Context context, Class<?> cls, String name, long delayMillis, int requestCode) {
        // Stored before the alarm is set, so a cancel for this name rebuilds the intent with the
        // same request code.
        requestCodes.put(name, requestCode);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed time counts from boot, sleep included, and ignores wall-clock changes.
        // AlarmManager drops an earlier alarm with the same PendingIntent, so scheduling a name
        // again moves its alarm.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis,
                pendingIntent(context, cls, name, requestCode));
    }

    public static synchronized void cancel(Context context, Class<?> cls, String name) {
        // A name never scheduled, or already cancelled, falls back to request code 0.
        Integer requestCode = requestCodes.remove(name);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent(context, cls, name, requestCode == null ? 0 : requestCode));
    }
}
