package com.analytics.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.a.task.DeviceInfo;
import com.a.task.EventRecord;
import com.google.gson.Gson;

import mobi.selnoto.anay.lite.StatService;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

/**
 * Sends one install record per install, as an event, when installs and ads are uploaded.
 */
@LocalLogTag("InstallReporter")
public class InstallReporter {
    public static void report(Context context, String referrer) {
        // Nothing is marked while uploads are off, so turning them on later still reports this
        // install.
        if (!StatSettings.uploadInstallAndAds) {
            LocalLog.d("ignore install");
            return;
        }
        // The marker lives in the app's data, so it goes with an uninstall and a new install
        // reports again.
        SharedPreferences sp = context.getSharedPreferences("anay_install", Context.MODE_PRIVATE);
        if (sp.getBoolean("install_reported", false)) {
            return;
        }
        EventRecord record = new EventRecord();
        record.setType("install");
        // The referrer, possibly null, goes out as the record's label.
        record.setLabel(referrer);
        record.setTimestamp(System.currentTimeMillis());
        record.setAppVersion(DeviceInfo.getVersionCode(context));
        StatService.onStartService(context, "anay_event_task_events", new Gson().toJson(record));
        // Marked once the record is handed to StatService, not once it is uploaded, so a record
        // lost after this point is not sent again.
        sp.edit().putBoolean("install_reported", true).apply();
    }
}
