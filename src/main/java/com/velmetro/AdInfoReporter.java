/*
 * Joins two halves of an ad impression and reports them as one event. Ad managers send the ad
 * metadata (platform, type, session id and action) through setAdInfo. The lifecycle callbacks
 * registered in init catch the ad network's own activity and pass it to setActivity, which pulls
 * the creative title and package out of it. Each of these two methods merges its half into
 * pendingData on a new thread under this reporter's lock. Whichever half arrives second finds the
 * matching half for the same platform and calls reportData. A reported impression is then moved to
 * reportedData so that a later click can be sent with the same fields.
 */
package com.velmetro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.applovin.adview.AppLovinInterstitialActivity;
import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.android.gms.ads.AdActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.selnoto.anay.lite.AnalyticsSdk;
import mobi.melvono.base.ComponentHolder;

@LocalLogTag(value = "AdInfoCenter")
public class AdInfoReporter {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * reporter.
     */
    private static volatile AdInfoReporter instance;

    public static final List<String> adActivityNames = new ArrayList<>();
    /**
     * Maps a platform key to the simple class name of its ad activity. setAdInfo looks it up by
     * key and setActivity looks it up by value through findKeyByValue, so both directions must
     * stay one-to-one.
     */
    public static final Map<String, String> platformActivityNames = new HashMap<>();

    /**
     * Set by init and passed to addDeviceInfo in reportData; it stays null if init returned early
     * because the switch was off.
     */
    private Context context;
    /**
     * The last ad activity seen. It is written on the caller's thread in setActivity and read by
     * the worker that setAdInfo starts, to decide whether the activity half is already present.
     */
    private Activity activity;
    /**
     * Filled and cleared from worker threads started in setAdInfo and setActivity, and read by
     * reportData; every access holds this reporter's lock.
     */
    Map<String, String> pendingData = new HashMap<>();
    /**
     * A copy of the last reported impression, kept only so that a following click can be sent with
     * its title, package and ids; it is emptied once that click is sent.
     */
    private Map<String, String> reportedData = new HashMap<>();

    /**
     * Only onActivityCreated acts; every other callback just logs the activity's name.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LocalLog.d("onActivityCreated, name: " + activity.getClass().getSimpleName());
            // Only the ad networks' own activity classes count; an app activity that shares one of
            // these simple names is not an ad activity.
            if (activity instanceof AudienceNetworkActivity || activity instanceof AdActivity
                    || activity instanceof AppLovinInterstitialActivity) {
                setActivity(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LocalLog.d("onActivityStarted, name: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LocalLog.d("onActivityResumed, name: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LocalLog.d("onActivityPaused, name: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LocalLog.d("onActivityStopped, name: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LocalLog.d("onActivitySaveInstanceState, name: " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LocalLog.d("onActivityDestroyed, name: " + activity.getClass().getSimpleName());
        }
    };

    /**
     * Fills the static tables; getInstance is the intended way in, so normally this runs once.
     */
    public AdInfoReporter() {
        adActivityNames.add("AudienceNetworkActivity");
        adActivityNames.add("AdActivity");
        adActivityNames.add("AppLovinInterstitialActivity");

        platformActivityNames.put("facebook", "AudienceNetworkActivity");
        platformActivityNames.put("admob", "AdActivity");
        platformActivityNames.put("applovin", "AppLovinInterstitialActivity");
    }

    /**
     * get single instance
     */
    public static AdInfoReporter getInstance() {
        if (instance == null) {
            synchronized (AdInfoReporter.class) {
                if (instance == null) {
                    instance = new AdInfoReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the callbacks on the Application reached through ComponentHolder's no-display
     * activity. If that activity is null, no callbacks are registered and this class never calls
     * setActivity by itself.
     */
    public void init(Context context) {
        if (!AnalyticsSdk.isUploadInstallAndAds()) {
            LocalLog.d("reportAdInfos failed, function close");
            AdEventReporter.reportAdInfosFailed("function_close");
            return;
        }
        this.context = context;
        Activity dummyActivity = ComponentHolder.getNoDisplayActivity();
        if (dummyActivity != null) {
            LocalLog.d("registerActivityLifecycleCallbacks");
            dummyActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Expects keys "platform", "type", "sessionid" and "action". The whole map is copied into
     * pendingData, so "action" decides which event reportData sends.
     */
    public void setAdInfo(final Map<String, String> info) {
        // Same switch check as in init. When it is off, nothing is stored and a failure event is
        // reported instead.
        if (!AnalyticsSdk.isUploadInstallAndAds()) {
            LocalLog.d("reportAdInfos failed, function close");
            AdEventReporter.reportAdInfosFailed("function_close");
            return;
        }
        LocalLog.d("setBottle");
        // The caller holds the lock only while it starts the thread, and the worker then takes the
        // same lock. Merges from setAdInfo and setActivity therefore never interleave, but which
        // one runs first depends on thread scheduling.
        synchronized (this) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (AdInfoReporter.this) {
                        String platform = info.get("platform");
                        String type = info.get("type");
                        String sessionId = info.get("sessionid");
                        // putAll overwrites keys already present. For example, a second ad info
                        // arriving before its activity replaces the earlier platform and
                        // sessionid.
                        pendingData.putAll(info);
                        LocalLog.d("setBottle platform: " + platform + "  type: " + type + "  sessionid: " + sessionId);

                        //同platform数据到达,执行
                        String activityName = platformActivityNames.get(platform);
                        // Reports only if the current ad activity belongs to this map's platform, for
                        // example platform "admob" with an activity named AdActivity, and its title
                        // and package are already waiting in pendingData.
                        if (activity != null && activity.getClass().getSimpleName().equals(activityName)
                                && pendingData.containsKey("title")) {
                            LocalLog.d("setBottle reportNow");
                            reportData("ares_med_impression");
                        }
                    }
                }
            }).start();
        }
    }

    public void setActivity(final Activity activity) {
        if (!AnalyticsSdk.isUploadInstallAndAds()) {
            LocalLog.d("reportAdInfos failed, function close");
            AdEventReporter.reportAdInfosFailed("function_close");
            return;
        }
        // Stored before the worker starts, so a setAdInfo worker that runs in between already sees
        // this activity.
        this.activity = activity;
        LocalLog.d("setActivity name: " + activity.getClass().getSimpleName());
        synchronized (this) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (AdInfoReporter.this) {
                        // Stays two nulls when the simple name matches no case. A subclass of one
                        // of the ad activities is one such case, because its simple name differs.
                        String[] parsedData = new String[2];

                        switch (activity.getClass().getSimpleName()) {
                            case "AudienceNetworkActivity":
                                parsedData = AdDataExtractor.parseAudienceNetworkIds((AudienceNetworkActivity) activity);
                                break;

                            case "AdActivity":
                                parsedData = AdDataExtractor.parseAdMobIds((AdActivity) activity);
                                break;

                            case "AppLovinInterstitialActivity":
                                parsedData = AdDataExtractor.parseAppLovinIds((AppLovinInterstitialActivity) activity);
                                break;

                        }

                        // The title key is added even when its value is null, which is enough for
                        // the containsKey("title") check in setAdInfo to pass.
                        pendingData.put("title", parsedData[0]);
                        pendingData.put("package", parsedData[1]);

                        LocalLog.d("setActivity data: title:" + parsedData[0] + " package: " + parsedData[1]);

                        //同platform数据到达,执行
                        // Compared with the ad info still waiting in pendingData, not with the last
                        // one set, which may belong to an ad already reported.
                        String platform = AdUtils.findKeyByValue(platformActivityNames, activity.getClass().getSimpleName());
                        if (platform.equals(pendingData.get("platform"))) {
                            LocalLog.d("setActivity reportNow");
                            reportData("ares_med_impression");
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Synchronized on this reporter; the workers already hold that lock when they call it, so
     * Java's reentrant locking lets them enter. The two branches are independent: a click is built
     * from reportedData, an impression from pendingData.
     */
    public synchronized void reportData(String action) {
        // A click is sent only after an impression has been reported. Both maps are then cleared,
        // so each impression yields at most one click and any half-gathered pending data is
        // dropped.
        if (reportedData != null && !reportedData.isEmpty() && action.equals("ares_med_click")) {
            LocalLog.d("reportData(click) now");
            try {
                Map<String, String> ex = new HashMap<>();
                ex.put("crttitle", reportedData.get("title"));
                ex.put("offer", reportedData.get("package"));
                ex.put("network", reportedData.get("platform"));
                ex.put("bidid", reportedData.get("sessionid"));
                ex.put("crttype", reportedData.get("type"));
                Map<String, String> extras = AdUtils.addDeviceInfo(ex, context);
                AdEventReporter.sendAdEventSafely("ares_med_click", extras);
            } catch (Exception e) {
                e.printStackTrace();
            }
            reportedData.clear();
            pendingData.clear();
        }

        // Two entries are enough to pass. For example, pendingData holding only title and package
        // after setActivity has size 2.
        if (pendingData != null && !pendingData.isEmpty() && pendingData.size() >= 2 && action.equals("ares_med_impression")) {
            LocalLog.d("reportData now");
            try {
                Map<String, String> ex = new HashMap<>();
                ex.put("crttitle", pendingData.get("title"));
                ex.put("offer", pendingData.get("package"));
                ex.put("network", pendingData.get("platform"));
                ex.put("bidid", pendingData.get("sessionid"));
                ex.put("crttype", pendingData.get("type"));

                Map<String, String> extras = AdUtils.addDeviceInfo(ex, context);
                // The event name comes from the stored "action" value, not from the argument; the
                // argument only chooses the branch.
                AdEventReporter.sendAdEventSafely(pendingData.get("action"), extras);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only an impression moves into reportedData. With any other stored action,
            // pendingData is kept and would be sent again by the next impression call.
            if ("ares_med_impression".equals(pendingData.get("action"))) {
                reportedData.clear();
                reportedData.putAll(pendingData);
                pendingData.clear();
            }
        }
    }


}
