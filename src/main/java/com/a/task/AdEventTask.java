package com.a.task;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobi.selnoto.anay.lite.StatService;
import com.rendalia.ll.LocalLog;

/**
 * Uploads stored ad events in batches of 50, deleting each batch only after the server accepts it.
 */
public class AdEventTask extends BaseTask {
    private Gson gson = new Gson();

    public AdEventTask(Context context, String taskName) {
        super(taskName);
        this.context = context;
    }

    private boolean syncAds(String taskName, String databaseKey) {
        int iteration = 0;
        try {
            KeyValueDb.KvStore db = KeyValueDb.of(context);
            do {
                AdBatch ads = new AdBatch();
                ArrayList<Long> ids = new ArrayList<>();
                // ids receives the row ids of this batch; they drive the delete below.
                List<String> array = db.queryAds(50, ids, databaseKey);
                ads.ads = new ArrayList<>();
                for (String eventJson : array) {
                    ads.ads.add(gson.fromJson(eventJson, EventRecord.class));
                }

                if (ads == null || ads.ads == null || ads.ads.size() <= 0) {
                    return true;
                }

                String data = gson.toJson(ads);

                LocalLog.d("syncEvent ad data:" + data + " key:" + databaseKey);
                // A failed request leaves the batch stored and stops the loop.
                if (!sendRequest(taskName, data.getBytes("utf-8"))) {
                    return false;
                }

                // Rows are deleted only after the server accepted them.
                db.deleteAds("ad", ids);
                iteration++;
                // After 101 uploaded batches the loop stops so a large backlog doesn't hold this
                // thread; remaining rows go up in the sync that scheduleNext brings forward.
                if (iteration > 100) {
                    scheduleNext();
                    LocalLog.d("syncEvent event more than 100");
                    return true;
                }
            } while (true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean saveAdEvent(String data) {
        if (data != null && data.length() > 0) {
            try {
                // Stores the ad record (data carries its JSON) as an ad row, which syncAds
                // uploads; an empty or null record does nothing.
                KeyValueDb.of(context).saveAd(data, "db_event_task_ad_event_key");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Always returns false, whatever the outcome.
        return false;
    }

    @Override
    public void sync() {
        syncAds("anay_event_task_ads", null);
    }

    @Override
    public void onAction(String action, String data) {
        if ("anay_event_task_ads".equals(action)) {
            saveAdEvent(data);
        }
    }

    @Override
    protected String buildUrl(String taskName) {
        String url = null;
        AppConfig config = ConfigManager.getInstance(context).getConfig();
        if (config != null) {
            url = config.getBaseUrl() + "/nw/ad";
        }
        return url;
    }

    public void scheduleNext() {
        // Brings StatService's next polling run forward to 10 s; it syncs every task, so the rows
        // left over are uploaded then.
        TaskScheduler.schedule(context, StatService.class, "anay_polling_driver_event", 10 * 1000L, 100100);
    }
}
