// Stand-in for the Bugly SDK class CrashReport: crash reporting calls are accepted and dropped.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /**
     * Both calls do nothing here; the SDK starts crash reporting.
     */
    public static void initCrashReport(Context context, String appId, boolean debugMode) {
    }

    public static void setUserId(String userId) {
    }
}
