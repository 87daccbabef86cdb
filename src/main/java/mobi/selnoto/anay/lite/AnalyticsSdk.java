/*
 * Static facade for analytics: init stores the application context, starts AppsFlyer and Bugly on
 * a background thread, then hands a serialized AppConfig to StatService. The event methods
 * validate category and action, build an EventRecord stamped with the cached version code,
 * serialize it with the shared Gson and pass the JSON to StatService under a task name for each
 * event kind. sendEvent and sendEventImmediately also forward to AppsFlyer once it has started.
 * Everything depends on init running first, since mContext and mVersionCode stay null and 0 until
 * then.
 */
package mobi.selnoto.anay.lite;

import android.app.Application;
import android.content.Context;

import com.analytics.task.ActivityTracker;
import com.a.task.AppConfig;
import com.analytics.task.CountableEvent;
import com.a.task.DeviceInfo;
import com.a.task.EventRecord;
import com.analytics.task.EventSendPolicy;
import com.analytics.task.InstallReporter;
import com.analytics.task.PropertyRecord;
import com.analytics.task.StatSettings;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import org.json.JSONObject;

@LocalLogTag(value = "AnalyticsSdk")
public class AnalyticsSdk {


    /**
     * Read once in init and stamped on each record.
     */
    private static int mVersionCode;
    public static Gson mGson = new Gson();
    /**
     * Holds the application context from init, so this static field does not keep an Activity.
     */
    private static Context mContext;
    /**
     * App-level listener that receives the simplified organic flag; cleared by
     * unregisterAFConversionListener.
     */
    private static AppsFlyerConversionListener mListener;
    /**
     * Set by the background init thread once AppsFlyer tracking has started; sendAppsflyerEvent
     * skips forwarding until then, so events sent right after init may reach only StatService.
     */
    private static boolean afInit;

    /**
     * Convenience overload that packs the separate settings into an AnalyticsBuilder; options
     * without a parameter here keep the Builder's defaults.
     */
    public static void init(Context context, String url, String afKey, String trafficId, String installChannel, String buglyAppId, String appId, String encodeKey, String decodeKey) {
        init(context, new AnalyticsBuilder.Builder().setAnalyticsUrl(url).setAppsFlyerKey(afKey).setTrafficId(trafficId).setInstallChannel(installChannel)
                .setBuglyAppId(buglyAppId).setAppId(appId).setEncodeKey(encodeKey).setDecodeKey(decodeKey).build());
    }

    /**
     * Order matters: mContext must be set before the thread starts because the thread reads it,
     * and the version code is given to DeviceInfo before it is read back. The finally block logs
     * the elapsed time even if a step throws, but the exception still propagates to the caller.
     */
    public static void init(Context context,final AnalyticsBuilder builder) {
        long startTime = System.currentTimeMillis();
        try {
            LocalLog.setGlobalTag("StatTag");
            mContext = context.getApplicationContext();
            // AppsFlyer 和 bugly 另开线程初始化
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty key skips AppsFlyer entirely, and afInit stays false.
                    if (builder.appsFlyerKey != null && builder.appsFlyerKey.length() > 0) {
                        long afStartTime = System.currentTimeMillis();
                        // Android ID and IMEI collection are turned off before tracking starts.
                        AppsFlyerLib.getInstance().setCollectAndroidID(false);
                        AppsFlyerLib.getInstance().setCollectIMEI(false);
                        AppsFlyerLib.getInstance().setCollectFingerPrint(true);
                        AppsFlyerLib.getInstance().startTracking((Application)mContext.getApplicationContext(), builder.appsFlyerKey);
                        AppsFlyerLib.getInstance().trackAppLaunch(mContext.getApplicationContext(), builder.appsFlyerKey);
                        afInit = true;
                        // Uninstall tracking needs the FCM sender id; without it AppsFlyer still
                        // runs and only a warning is logged.
                        if (builder.fcmSendId != null && builder.fcmSendId.length() > 0) {
                            AppsFlyerLib.getInstance().enableUninstallTracking(builder.fcmSendId);
                        } else {
                            LocalLog.w("AppsFlyerLib init WARN no fcm send id...");
                        }
                        LocalLog.d("AppsFlyerLib init used:" + (System.currentTimeMillis() - afStartTime) + "ms");
                    } else {
                        LocalLog.w("appsFlyerKey is null");
                    }

                    // Bugly is set up independently of AppsFlyer, so either key may be absent.
                    if (builder.buglyAppId != null && builder.buglyAppId.length() > 0) {
                        long buglyStartTime = System.currentTimeMillis();
                        CrashReport.initCrashReport(mContext, builder.buglyAppId, builder.buglyDebugMode);
                        LocalLog.d("CrashReport init used:" + (System.currentTimeMillis() - buglyStartTime) + "ms");
                    } else {
                        LocalLog.w("buglyAppid is null");
                    }
                    // Runs whether or not either SDK was set up above, and the advertising id
                    // lookup happens on this background thread.
                    String googleAdid = DeviceInfo.getGaid(mContext);
                    AppsFlyerLib.getInstance().setCustomerUserId(googleAdid);
                    CrashReport.setUserId(googleAdid);
                }
            }).start();
            // A static flag shared with the rest of the analytics code; isUploadInstallAndAds
            // reads it back.
            StatSettings.uploadInstallAndAds = builder.uploadInstallAndAds;
            if (!StatSettings.uploadInstallAndAds) {
                LocalLog.d("ignore install and ads");
            }
            DeviceInfo.setAppVersionCode(builder.appVersionCode);
            LocalLog.d("appVersionCode:" + builder.appVersionCode);
            mVersionCode = DeviceInfo.getVersionCode(mContext);
            AppConfig appConfig = new AppConfig();
            appConfig.setAnalyticsUrl(builder.analyticsUrl);
            appConfig.setChannel(builder.channel);
            appConfig.setInstallChannel(builder.installChannel);
            appConfig.setReferrer(builder.referrer);
            appConfig.setTrafficId(builder.trafficId);
            appConfig.setSource(builder.source);
            appConfig.setGoogleAdId(builder.googleAdId);
            appConfig.setAppId(builder.appId);
            appConfig.setEncodeKey(builder.encodeKey);
            appConfig.setDecodeKey(builder.decodeKey);
            // The whole configuration reaches StatService as one JSON string under the init task
            // name.
            StatService.onStartService(mContext, "anay_action_stat_init", mGson.toJson(appConfig));
            ActivityTracker.getInstance().register((Application)context.getApplicationContext());
            // Appends the builder's ignored activities to any set before init; a null array
            // changes nothing.
            setIgnoreActivity(builder.ignoreActs);
        }finally {
            LocalLog.d("init used:" + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    public static boolean isUploadInstallAndAds() {
        return StatSettings.uploadInstallAndAds;
    }

    /**
     * True only when both strings are non-null and non-empty; for example ("ad", "") fails, and
     * every caller then throws.
     */
    private static boolean isVaild(String cat, String act) {
        return !(cat == null || cat.length() <= 0 || act == null || act.length() <= 0);
    }

    public static void performInstall(Context context) {
        InstallReporter.report(context, null);
    }

    /**
     * Needs init first, since the SDK listener is registered with mContext. mListener holds one
     * app listener, and a later call overwrites it.
     */
    public static void registerAFConversionListener(AppsFlyerConversionListener listener) {
        mListener = listener;
        AppsFlyerLib.getInstance().registerConversionListener(mContext, new com.appsflyer.AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LocalLog.d("onAppOpenAttribution attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LocalLog.d("error onAttributionFailure : " + errorMessage);
            }

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    // Only af_status triggers the callback: for
                    // {"af_status":"Organic","is_first_launch":"true"} the listener gets (true,
                    // "true"), and any other status value gives false. Every attribute is logged
                    // either way.
                    if("af_status".equalsIgnoreCase(attrName)){
                        String value = conversionData.get(attrName);
                        String is_first = conversionData.get("is_first_launch");
                        if(mListener!=null){
                            mListener.onInstallConversionDataLoaded("Organic".equalsIgnoreCase(value),is_first);
                        }
                    }
                    LocalLog.d("attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                LocalLog.d("error getting conversion data: " + errorMessage);
            }
        });

    }

    /**
     * Ad events carry the map as JSON in the extra field and no value; they use their own task
     * name and are not forwarded to AppsFlyer.
     */
    public static void sendAdEvent(String cat, String act, String lab, Map<String,String> val, String eid) {
        if (isVaild(cat, act)) {
            // If building the JSON throws, the error is printed and the event is still sent with a
            // null extra.
            String valString = null;
            try{
                valString = new JSONObject(val).toString();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                EventRecord recordAdsEvent = new EventRecord();
                recordAdsEvent.setCategory(cat);
                recordAdsEvent.setAction(act);
                recordAdsEvent.setLabel(lab);
                recordAdsEvent.setExtra(valString);
                recordAdsEvent.setEid(eid);
                recordAdsEvent.setTimestamp(System.currentTimeMillis());
                recordAdsEvent.setAppVersion(mVersionCode);
                StatService.onStartService(mContext, "anay_event_task_ads", mGson.toJson(recordAdsEvent));
            }catch (Exception e) {
                e.printStackTrace();
                LocalLog.e("sendAdEvent exception");
            }
        }else {
            // An invalid category or action throws to the caller; failures after validation are
            // only logged.
            throw new IllegalArgumentException("sendAdEvent: cat or act can not be empty!");
        }
    }

    /**
     * Sends only after init has stored a context and AppsFlyer has started; the action becomes the
     * AppsFlyer event name and the other fields go into its map.
     */
    private static void sendAppsflyerEvent(String cat, String act, String lab, String val, String extra, String eid) {
        // 如果调起初始化的时候没有调起Application会出现获取不到环境变量
        if (mContext != null && afInit) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("cat", cat);
                map.put("lab", lab);
                map.put("val", val);
                map.put("extra", extra);
                map.put("eid", eid);
                AppsFlyerLib.getInstance().trackEvent(mContext, act, map);
            } catch (Exception e) {
                // Failures are logged and swallowed, so the StatService send that already happened
                // stands.
                LocalLog.w("track appsflyer event failed, exception: " + e.getCause());
                e.printStackTrace();
            }
        }
    }

    /**
     * The count must be zero or more; the record has no timestamp, extra or eid, and it is not
     * forwarded to AppsFlyer.
     */
    public static void sendCountableEvent(String cat, String act, String lab, String val, int count) {
        if (isVaild(cat, act)) {
            if(count<0){
                throw new IllegalArgumentException("sendCountableEvent: count < 0!");
            }
            try {

                LocalLog.d("sendCountableEvent cat:"+cat+" act:"+act+" lab:"+lab+" val:"+val+" count:"+count);
                EventRecord recordEvent = new EventRecord();
                recordEvent.setCategory(cat);
                recordEvent.setAction(act);
                recordEvent.setLabel(lab);
                recordEvent.setValue(val);
                recordEvent.setAppVersion(mVersionCode);
                CountableEvent event = new CountableEvent();
                // The record is nested as a JSON string inside the CountableEvent, and the wrapper
                // is then serialized again; for a count of 3 the payload is the wrapper JSON
                // holding the record string and count 3.
                event.eventJson = mGson.toJson(recordEvent);
                event.count = count;
                StatService.onStartService(mContext, "anay_event_task_events", mGson.toJson(event));
            }catch (Exception e){
                e.printStackTrace();
                LocalLog.e("sendCountableEvent exception");
            }
        }else {
            throw new IllegalArgumentException("sendCountableEvent: cat or act can not be empty!");
        }
    }

    /**
     * Queued to the regular events task, then forwarded to AppsFlyer when it is ready; an
     * exception from either step is logged, not thrown.
     */
    public static void sendEvent(String cat, String act, String lab, String val, String extra, String eid) {
        if (isVaild(cat, act)) {
            try {
                LocalLog.d("sendEvent cat:"+cat+" act:"+act+" lab:"+lab+" val:"+val+" extra:"+extra+" eid:"+eid);
                EventRecord recordEvent = new EventRecord();
                recordEvent.setCategory(cat);
                recordEvent.setAction(act);
                recordEvent.setLabel(lab);
                recordEvent.setValue(val);
                recordEvent.setExtra(extra);
                recordEvent.setEid(eid);
                recordEvent.setTimestamp(System.currentTimeMillis());
                recordEvent.setAppVersion(mVersionCode);
                StatService.onStartService(mContext, "anay_event_task_events", mGson.toJson(recordEvent));

                sendAppsflyerEvent(cat, act, lab, val, extra, eid);
            }catch (Exception e){
                e.printStackTrace();
                LocalLog.e("sendEvent exception");
            }
        }else {
            throw new IllegalArgumentException("sendEvent: cat or act can not be empty!");
        }
    }

    public static void sendEventImmediately(String cat, String act, String lab, String val, String extra, String eid) {
        if (isVaild(cat, act)) {
            // When the send policy restricts immediate sends, the event is dropped silently, with
            // no StatService call and no AppsFlyer forward.
            if(EventSendPolicy.getInstance().isRestricted(mContext)){
                LocalLog.d("send immediately event failed");
                return;
            }
            try {
                LocalLog.d("sendEvent cat:"+cat+" act:"+act+" lab:"+lab+" val:"+val+" extra:"+extra+" eid:"+eid);
                EventRecord recordEvent = new EventRecord();
                // Only the StatService copy is prefixed, so category "video" becomes "imme_video"
                // there while AppsFlyer receives the plain category.
                recordEvent.setCategory("imme_"+cat);
                recordEvent.setAction(act);
                recordEvent.setLabel(lab);
                recordEvent.setValue(val);
                recordEvent.setExtra(extra);
                recordEvent.setEid(eid);
                recordEvent.setTimestamp(System.currentTimeMillis());
                recordEvent.setAppVersion(mVersionCode);
                StatService.onStartService(mContext, "anay_event_task_events_immediately", mGson.toJson(recordEvent));

                sendAppsflyerEvent(cat, act, lab, val, extra, eid);
            }catch (Exception e){
                e.printStackTrace();
                LocalLog.e("sendEventImmediately exception");
            }
        }else {
            throw new IllegalArgumentException("sendEventImmediately: cat or act can not be empty!");
        }
    }

    /**
     * Carries only the action, timestamp and version code; it needs no validation and never throws
     * to the caller.
     */
    public static void sendRealActiveEvent() {
        try {
            EventRecord recordStat = new EventRecord();
            recordStat.setAction("real_active");
            recordStat.setTimestamp(System.currentTimeMillis());
            recordStat.setAppVersion(mVersionCode);
            StatService.onStartService(mContext, "anay_event_task_real_active", mGson.toJson(recordStat));
        }catch (Exception e){
            e.printStackTrace();
            LocalLog.e("sendRealActiveEvent exception");
        }
    }

    /**
     * Switches local logging, AppsFlyer debug logs and StatService's debug flag together.
     */
    public static void setDebugMode(boolean debug) {
        LocalLog.d("setDebugMode:"+debug);
        LocalLog.setDebugMod(debug);
        AppsFlyerLib.getInstance().setDebugLog(debug);
        StatService.DebugMode = debug;
    }

    public static void setIgnoreActivity(String[] ignoreAct) {
        if(ignoreAct == null){
            return;
        }
        // The first call stores the caller's array itself. Later calls accumulate entries and keep
        // duplicates: with {"A","B"} stored and {"C"} passed, copyOf grows the array to length 3
        // and arraycopy puts "C" at index 2.
        if(StatSettings.ignoreActivities == null){
            StatSettings.ignoreActivities = ignoreAct;
        }else{
            int olen = StatSettings.ignoreActivities.length;
            int nlen = ignoreAct.length;
            StatSettings.ignoreActivities = Arrays.copyOf(StatSettings.ignoreActivities,olen + nlen);
            System.arraycopy(ignoreAct, 0, StatSettings.ignoreActivities, olen, nlen);
        }
    }

    /**
     * Each call sends a single property as a one-entry map.
     */
    public static void setProperty(String property, String value) {
        try {
            HashMap<String, String> prop = new HashMap<>();
            prop.put(property,value);
            PropertyRecord nProperties = new PropertyRecord();
            nProperties.setProperties(prop);
            StatService.onStartService(mContext, "anay_status_task_properties", mGson.toJson(nProperties));
        } catch (Exception e) {
            e.printStackTrace();
            LocalLog.e("setProperty exception");
        }
    }

    /**
     * Clears the app listener before detaching the SDK listener.
     */
    public static void unregisterAFConversionListener() {
        mListener = null;
        AppsFlyerLib.getInstance().unregisterConversionListener();
    }

    /**
     * Passes the token straight to AppsFlyer using the caller's context, not mContext.
     */
    public static void updateServerUninstallToken(Context context, String token){
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }
}
