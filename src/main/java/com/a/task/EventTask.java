/*
 * Keeps events and properties as rows in KeyValueDb and uploads them to the configured base URL
 * plus "/nw/nx". saveEvent unwraps countable events before storing. syncEvents loops: it reads up
 * to 50 event rows and 50 property rows into one EventBatch, sends it through sendRequest, deletes
 * the sent rows, and repeats until a read comes back empty or a send fails.
 */
package com.a.task;

import android.content.Context;

import com.analytics.task.CountableEvent;
import com.analytics.task.PropertyRecord;
import com.google.gson.Gson;

import java.util.ArrayList;

import com.rendalia.ll.LocalLog;

/**
 * Stores the app's own events and properties and uploads them in batches of 50 on each sync, or at
 * once for an immediate event.
 */
public class EventTask extends BaseTask {
    private Gson gson = new Gson();

    public EventTask(Context context, String taskName) {
        super(taskName);
        this.context = context;
    }

    private void saveEvent(String data) {
        if (data != null && data.length() > 0) {
            try {
                // A countable event is stored as its inner event with the count added.
                CountableEvent countable = gson.fromJson(data, CountableEvent.class);
                if (countable.eventJson != null) {
                    EventRecord event = gson.fromJson(countable.eventJson, EventRecord.class);
                    event.setCount(countable.count);
                    data = gson.toJson(event);
                }
                LocalLog.d("saveEvent data:" + data);
                KeyValueDb.of(context).save(data, "db_event_task_events_key");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean syncEvents(String taskName) {
        try {
            KeyValueDb.KvStore db = KeyValueDb.of(context);
            do {
                EventBatch events = new EventBatch();
                // One id list collects rows from both queries; events and properties both live in
                // the event table under different keys, so one deleteEvents call clears the whole
                // batch.
                ArrayList<Long> ids = new ArrayList<>();
                events.events = new ArrayList<>();
                for (String eventJson : db.queryEvents(50, ids, "db_event_task_events_key")) {
                    events.events.add(gson.fromJson(eventJson, EventRecord.class));
                }
                events.properties = new ArrayList<>();
                for (String propertyJson : db.queryEvents(50, ids, "db_status_task_properties_key")) {
                    events.properties.add(gson.fromJson(propertyJson, PropertyRecord.class));
                }

                // True only when both reads come back empty; e.g. 120 stored events go out as
                // batches of 50, 50 and 20, and the fourth, empty read returns true.
                if (ids.size() <= 0) {
                    return true;
                }

                events.setHeader(RequestHeaderFactory.create(context));
                String data = gson.toJson(events);

                LocalLog.d("syncEvent event data:" + data);
                // A failed send returns false before the delete, so the rows stay stored and the
                // next sync sends them again.
                if (!sendRequest(taskName, data.getBytes("utf-8"))) {
                    return false;
                }

                // "event" here names the table, not a storage key.
                db.deleteEvents("event", ids);
            } while (true);

        } catch (Exception e) {
            // Any exception ends the sync with false and leaves the current batch undeleted.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void sync() {
        syncEvents("anay_event_task_events");
    }

    @Override
    public void onAction(String action, String data) {
        if ("anay_status_task_properties".equals(action)) {
            try {
                KeyValueDb.of(context).save(data, "db_status_task_properties_key");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("anay_event_task_events".equals(action)) {
            saveEvent(data);
        } else if ("anay_event_task_events_immediately".equals(action)) {
            saveEvent(data);
            // The immediate event is stored first and then synced, so it goes out together with
            // anything already queued, under its own action name rather than the polling task
            // name.
            syncEvents(action);
        }
    }

    @Override
    protected String buildUrl(String taskName) {
        // Stays null until an init config has been stored, since the base URL comes only from
        // AppConfig.
        String url = null;
        AppConfig config = ConfigManager.getInstance(context).getConfig();
        if (config != null) {
            url = config.getBaseUrl() + "/nw/nx";
        }
        return url;
    }
}
