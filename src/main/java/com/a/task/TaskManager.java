/*
 * The task list is built once in the constructor, in the order active, ad, event, and sync and
 * onAction visit the tasks in that order. A task's name is a comma-joined list of the actions it
 * accepts.
 */
package com.a.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

/**
 * Routes each StatService action: init stores the config and starts polling, a polling alarm syncs
 * every task, any other action goes to the tasks whose name contains it.
 */
@LocalLogTag("TaskManager")
public class TaskManager {
    public interface TaskListener {
        void sync();

        void onAction(String action, String data);

        boolean matches(String name);
    }

    private final Context context;
    private final List<TaskListener> tasks = new ArrayList<>();
    private final PollingTask pollingTask;

    public TaskManager(Context context, Class<?> serviceClass) {
        this.context = context;
        // With containment matching, "anay_event_task_events" also reaches the EventTask named
        // here, as a substring of "anay_event_task_events_immediately".
        tasks.add(new ActiveEventTask(context, "anay_event_task_daily_active,anay_event_task_real_active"));
        tasks.add(new AdEventTask(context, "anay_event_task_ads"));
        tasks.add(new EventTask(context, "anay_event_task_events_immediately,anay_status_task_properties"));
        pollingTask = new PollingTask(context, serviceClass);
    }

    public void onAction(String action, String data) {
        LocalLog.d("onAction action:" + action + " data:" + data);
        // A null or empty action is dropped before any routing.
        if (action == null || action.length() <= 0) {
            return;
        }
        if ("anay_action_stat_init".equals(action)) {
            // The config is stored before polling starts, so the tasks' first sync can already
            // build their upload URLs from it.
            ConfigManager.getInstance(context).saveConfig(data);
            pollingTask.start();
        } else if ("anay_polling_driver_event".equals(action)) {
            // A polling trigger goes to pollingTask first, then every task syncs, whatever its
            // name.
            pollingTask.onTrigger(action);
            for (TaskListener task : tasks) {
                task.sync();
            }
        } else {
            for (TaskListener task : tasks) {
                if (task.matches(action)) {
                    task.onAction(action, data);
                }
            }
        }
    }
}
