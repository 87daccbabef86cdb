/*
 * Records "active" events once per app version code and uploads the stored events in batches. On
 * sync() it first uploads everything already queued, then queues a fresh daily-active record. Both
 * saves go through saveActiveEvent, which stores a per-key marker holding the prefix plus version
 * code, so a key is recorded at most once per version. onAction() queues an incoming record under
 * the daily or real key and then also tries the daily-active record.
 */
package com.a.task;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.rendalia.ll.LocalLog;

public class ActiveEventTask extends BaseTask {
    private Gson gson = new Gson();

    public ActiveEventTask(Context context, String taskName) {
        super(taskName);
        this.context = context;
    }

    /**
     * Builds the daily-active record from the current time and version code; errors are only
     * logged, so sync() and onAction() carry on.
     */
    private void saveDailyActive() {
        try {
            EventRecord event = new EventRecord();
            event.setType("daily_active");
            event.setTimestamp(System.currentTimeMillis());
            event.setVersion(DeviceInfo.getAppVersionCode(context));
            saveActiveEvent("db_event_task_daily_active_date", gson.toJson(event));

        } catch (Exception e) {
            e.printStackTrace();
            LocalLog.e("saveDailyActive exception");
        }
    }

    /**
     * Returns true only when the key's marker already equals the prefix plus the current version
     * code, so nothing is stored. Otherwise it queues data under the shared event key, then writes
     * the marker, and returns false. With version 42 the first call stores the event and the
     * second is skipped; after an update to 43 the event is stored again.
     */
    private boolean saveActiveEvent(String key, String data) {
        if (data != null && data.length() > 0) {
            try {
                KeyValueDb.KvStore db = KeyValueDb.of(context);
                String currentKeyValue = db.get(key);
                String nextKeyValue = DeviceInfo.getPrefix() + DeviceInfo.getAppVersionCode(context);
                if (currentKeyValue != null && currentKeyValue.equals(nextKeyValue)) {
                    return true;
                }

                LocalLog.d("saveActiveEvent key:" + key + " data:" + data);
                // The event is queued before the marker is written. If the save throws, the marker
                // stays old and the next call tries again.
                db.save(data, "db_event_task_active_key");
                db.put(key, nextKeyValue);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true once the queue is empty and false when a send fails or throws. Unlike the ad
     * upload, it has no cap on the number of batches.
     */
    private boolean syncEvents(String taskName, String databaseKey) {
        try {
            KeyValueDb.KvStore db = KeyValueDb.of(context);
            do {
                EventBatch events = new EventBatch();
                ArrayList<Long> ids = new ArrayList<>();
                // Reads up to 50 queued rows; the ids list is passed in and later used to delete
                // exactly this batch.
                List<String> array = db.queryEvents(50, ids, databaseKey);
                events.events = new ArrayList<>();
                for (String eventJson : array) {
                    events.events.add(gson.fromJson(eventJson, EventRecord.class));
                }

                if (events.events == null || events.events.size() <= 0) {
                    return true;
                }

                RequestHeader header = RequestHeaderFactory.create(context);
                boolean GZip = false;
                if (GZip) {
                    header.setCallback(null);
                }

                events.setHeader(header);

                String data = gson.toJson(events);

                LocalLog.d("syncEvent event data:" + data + " key:" + databaseKey);
                // A failed send returns before any delete, so the batch stays queued for a later
                // sync.
                if (!sendRequest(taskName, data.getBytes("utf-8"))) {
                    return false;
                }

                db.deleteEvents("event", ids);

            } while (true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void sync() {
        // The upload runs first, so the record saved just after it waits in the queue until the
        // next sync.
        syncEvents("anay_event_task_daily_active", "db_event_task_active_key");
        saveDailyActive();
    }

    @Override
    public void onAction(String action, String data) {
        if ("anay_event_task_daily_active".equals(action)) {
            saveActiveEvent("db_event_task_daily_active_date", data);
        } else if ("anay_event_task_real_active".equals(action)) {
            saveActiveEvent("db_event_task_real_active_date", data);
        }
        saveDailyActive();
    }

    @Override
    protected String buildUrl(String taskName) {
        String url = null;
        AppConfig config = ConfigManager.getInstance(context).getConfig();
        if (config != null) {
            url = config.getBaseUrl() + "/nw/nx";
        }
        return url;
    }
}
