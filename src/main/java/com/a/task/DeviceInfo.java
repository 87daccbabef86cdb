package com.a.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts for the analytics requests and the ad config URLs.
 */
public class DeviceInfo {
    private static int appVersionCode;

    /**
     * The version code given at init; 0 leaves getAppVersionCode to read the installed one.
     */
    public static void setAppVersionCode(int versionCode) {
        appVersionCode = versionCode;
    }

    public static int getAppVersionCode(Context context) {
        // Example: a version code of 0 or below falls back to the installed versionCode, or to 0
        // when the package can't be read.
        return appVersionCode > 0 ? appVersionCode : getVersionCode(context);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // Any lookup failure gives null, which the getters below turn into 0 or an empty
            // string.
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getPackageVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static long getFirstInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getLastUpdateTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.lastUpdateTime;
    }

    /**
     * 1 on the day of the first install, else 0.
     */
    public static int getNewUser(Context context) {
        // An unreadable package gives install time 0, which formats as a 1969 or 1970 day and so
        // never matches today.
        String installDay = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(getFirstInstallTime(context)));
        return installDay.equals(getPrefix()) ? 1 : 0;
    }

    /**
     * Today's date as yyyyMMdd, the prefix of the daily-active marker.
     */
    public static String getPrefix() {
        // Same format and time zone as getNewUser, so the two compare day to day.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }

    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    public static boolean hasSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a SIM in READY state counts; a missing service or any other state gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Reading the active network needs ACCESS_NETWORK_STATE.
        return info != null && info.isConnected();
    }

    /**
     * ANDROID_ID, or the GUID where the device has none; the server derives the body key from it.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to the GUID, so the id is never empty.
        return TextUtils.isEmpty(androidId) ? getGuid(context) : androidId;
    }

    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Lower-case hex pairs joined by colons; e.g. bytes 0x0a, 0x1b give 0a:1b.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No wlan0, no hardware address or any exception all give an empty string.
        return "";
    }

    /**
     * A random id made on first use and kept for the install.
     */
    private static synchronized String getStoredId(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences("anay_device_info", Context.MODE_PRIVATE);
        String id = sp.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(name, id).apply();
        }
        return id;
    }

    public static String getGuid(Context context) {
        return getStoredId(context, "guid");
    }

    /**
     * Without Google Play services there is no advertising id to read: a stored random id stands
     * in for it.
     */
    public static String getGaid(Context context) {
        return getStoredId(context, "gaid");
    }

    /**
     * A stable bucket 0..99 taken from the GUID.
     */
    public static int getBucketId(Context context) {
        // hashCode may be negative: % 100 gives -99..99 and abs folds that into 0..99, e.g. -1234
        // gives 34.
        return Math.abs(getGuid(context).hashCode() % 100);
    }
}
