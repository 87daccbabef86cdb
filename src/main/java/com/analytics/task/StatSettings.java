package com.analytics.task;

/**
 * Settings AnalyticsSdk.init copies from its builder.
 */
public class StatSettings {
    /**
     * Static, so one value per process; true holds until init copies the builder's value.
     */
    public static boolean uploadInstallAndAds = true;
    /**
     * Fully qualified activity class names. Null ignores none.
     */
    public static String[] ignoreActivities;
}
