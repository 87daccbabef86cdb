/*
 * Runs analytics work in a started service. Callers and TaskScheduler alarms send intents carrying
 * an action name and optional JSON data, and onStartCommand posts each one to a HandlerThread
 * created in onCreate. The worker calls TaskManager.onAction for each action in the order it was
 * posted, and onDestroy stops the thread.
 */
package mobi.selnoto.anay.lite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.a.task.TaskManager;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

/**
 * Receives every analytics record and alarm as an action with its data and hands them, in order,
 * to TaskManager on one worker thread, since the tasks use the database and the network.
 */
@LocalLogTag("StatService")
public class StatService extends Service {
    public static final String EXTRA_ACTION = "anay_extra_action";
    public static final String EXTRA_DATA = "anay_extra_data";
    public static boolean DebugMode = false;

    private HandlerThread workerThread;
    private Handler worker;
    private TaskManager taskManager;

    /**
     * A static entry point for callers such as InstallReporter; each call delivers one intent to
     * onStartCommand.
     */
    public static void onStartService(Context context, String action, String json) {
        Intent intent = new Intent(context, StatService.class);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_DATA, json);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("StatService");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
        taskManager = new TaskManager(getApplicationContext(), StatService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getStringExtra(EXTRA_ACTION);
            final String data = intent.getStringExtra(EXTRA_DATA);
            // The extras are read on the main thread, but the work runs on the single worker, so
            // actions never run concurrently and their database and network calls stay off the
            // main thread.
            worker.post(new Runnable() {
                @Override
                public void run() {
                    // Catching here keeps one failing action from ending the worker thread and the
                    // process, so later actions still run.
                    try {
                        taskManager.onAction(action, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LocalLog.e("onAction exception");
                    }
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        workerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
