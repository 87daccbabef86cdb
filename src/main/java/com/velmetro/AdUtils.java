/*
 * Static helpers for an ad layer, with no state of their own. Three builders assemble config
 * request URLs from StormAdOption host and publisher fields plus device and install data read
 * fresh from DeviceInfo and the config managers. The other methods stand alone: a JSON check, list
 * de-duplication, thread and network checks, dp conversion, reverse map lookup, platform detection
 * from a URL, device fields for a request map, and randomized delays in 20-second steps.
 */
package com.velmetro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.a.task.DeviceInfo;
import com.mopub.common.util.DeviceUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import mobi.melvono.base.GuideConfigBean;
import mobi.melvono.base.StormAdOption;

import org.json.JSONObject;

@LocalLogTag("AndroidTools")
public class AdUtils {

  public static String buildImportAdUrl(Context context, StormAdOption option, String placementId) {
    String ad_host = option.adHost;
    StringBuilder url = new StringBuilder();
    url.append(ad_host);
    if (!ad_host.endsWith("/")) {
      url.append("/");
    }
    // A null or empty pubKey selects the v3 path; any other value selects cr.
    if (TextUtils.isEmpty(option.pubKey)) {
      url.append("v3/config?");
    } else {
      url.append("cr/config?");
    }
    url.append("pubid=").append(option.pubId);
    url.append("&pkg_ver=").append(DeviceInfo.getPackageVersion(context));
    url.append("&gaid=").append(DeviceInfo.getGaid(context));
    url.append("&guid=").append(DeviceInfo.getGuid(context));
    url.append("&new_user=").append(DeviceInfo.getNewUser(context));
    // Long division by 1000, so 123456 is sent as 123.
    url.append("&first_time=").append(DeviceInfo.getFirstInstallTime(context) / 1000);
    url.append("&update_time=").append(DeviceInfo.getLastUpdateTime(context) / 1000);
    url.append("&bid=").append(DeviceInfo.getBucketId(context));
    url.append("&sdk_vercode=").append(2);
    url.append("&lc=").append(DeviceInfo.getLocale(context
        .getApplicationContext()));
    url.append("&config=conf");
    url.append("&func=import_ad");

    // With a placement id the version is pinned to 0. Without one it comes from the cached guide
    // config, or "0" when none is loaded.
    if (!TextUtils.isEmpty(placementId)) {
      url.append("&file_ver=0");
      url.append("&placement_id=").append(placementId);
    } else {
      GuideConfigBean config = GuideConfigManager.getGuideConfig();
      String verison = config == null ? "0" : config.file_ver;
      url.append("&file_ver=").append(verison);
    }
    return url.toString();
  }

  /**
   * The query differs from buildImportAdUrl only in func=import_video; file_ver and placement_id
   * follow the same rule.
   */
  public static String buildImportVideoUrl(Context context, StormAdOption option, String placementId) {
    String ad_host = option.adHost;
    StringBuilder url = new StringBuilder();
    url.append(ad_host);
    if (!ad_host.endsWith("/")) {
      url.append("/");
    }
    if (TextUtils.isEmpty(option.pubKey)) {
      url.append("v3/config?");
    } else {
      url.append("cr/config?");
    }
    url.append("pubid=").append(option.pubId);
    url.append("&pkg_ver=").append(DeviceInfo.getPackageVersion(context));
    url.append("&gaid=").append(DeviceInfo.getGaid(context));
    url.append("&guid=").append(DeviceInfo.getGuid(context));
    url.append("&new_user=").append(DeviceInfo.getNewUser(context));
    url.append("&first_time=").append(DeviceInfo.getFirstInstallTime(context) / 1000);
    url.append("&update_time=").append(DeviceInfo.getLastUpdateTime(context) / 1000);
    url.append("&bid=").append(DeviceInfo.getBucketId(context));
    url.append("&sdk_vercode=").append(2);
    url.append("&lc=").append(DeviceInfo.getLocale(context
        .getApplicationContext()));
    url.append("&config=conf");
    url.append("&func=import_video");

    if (!TextUtils.isEmpty(placementId)) {
      url.append("&file_ver=0");
      url.append("&placement_id=").append(placementId);
    } else {
      GuideConfigBean config = GuideConfigManager.getGuideConfig();
      String verison = config == null ? "0" : config.file_ver;
      url.append("&file_ver=").append(verison);
    }
    return url.toString();
  }

  /**
   * Unlike the import builders, this adds package name, SDK level, mobile_os, has_sim and
   * sdk_vername. It leaves out update_time, lc, config and func, and never sends placement_id.
   */
  public static String buildConfigUrl(Context context, StormAdOption option) {
    String ad_host = option.adHost;
    StringBuilder url = new StringBuilder();
    url.append(ad_host);
    if (!ad_host.endsWith("/")) {
      url.append("/");
    }
    if (TextUtils.isEmpty(option.pubKey)) {
      url.append("v3/config?");
    } else {
      url.append("cr/config?");
    }
    url.append("pubid=").append(option.pubId);
    url.append("&pkg_ver=").append(DeviceInfo.getPackageVersion(context));
    url.append("&gaid=").append(DeviceInfo.getGaid(context));
    url.append("&guid=").append(DeviceInfo.getGuid(context));
    url.append("&pkg_name=").append(context.getPackageName());
    url.append("&osv=").append(Build.VERSION.SDK_INT);
    url.append("&new_user=").append(DeviceInfo.getNewUser(context));
    url.append("&first_time=").append(DeviceInfo.getFirstInstallTime(context) / 1000);
    url.append("&mobile_os=").append("2");
    url.append("&bid=").append(DeviceInfo.getBucketId(context));
    url.append("&has_sim=").append(DeviceInfo.hasSim(context));
    url.append("&sdk_vercode=").append(2);
    url.append("&sdk_vername=").append("1.1.2.0418");
    // file_ver is the version of the cached AdConfigBean, or "0" before any config is loaded.
    url.append("&file_ver=");
    AdConfigBean adConfigbean = AdConfigManager.getConfig();
    if (adConfigbean != null) {
      url.append(adConfigbean.getVersion());
    } else {
      url.append("0");
    }
    return url.toString();
  }

  /**
   * True only for a non-empty string that JSONObject accepts, so "{}" passes but "[1]" and "" do
   * not; any parse exception becomes false.
   */
  public static boolean isValidJson(String value) {
    boolean valid;
    try {
      if (value == null || value.length() <= 0) {
        valid = false;
      } else {
        new JSONObject(value);
        valid = true;
      }
    } catch (Exception ex) {
      valid = false;
    }
    return valid;
  }

  // 去掉重复
  public static List<GuideConfigBean.UpdateInfo> dedupeUpdateInfos(List<GuideConfigBean.UpdateInfo> infoList) {
    // The HashSet drops entries equal under UpdateInfo's equals and hashCode. The caller's own
    // list is cleared, refilled in place and returned, and its new order follows HashSet iteration
    // rather than the original order.
    Set<GuideConfigBean.UpdateInfo> set = new HashSet<>(infoList);
    infoList.clear();
    infoList.addAll(set);
    return infoList;
  }

  /**
   * 是否主线程
   *
   * @return boolean
   */
  public static boolean isMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }

  /**
   * Synchronized on the AdUtils class, so concurrent callers take turns; each call yields a new
   * random type-4 UUID string.
   */
  public static synchronized String randomUuid() {
    return UUID.randomUUID().toString();
  }

  /**
   * 判断当前是否网络已连接
   *
   * @param context
   * @return boolean
   */
  public static boolean isNetworkAvailable(@Nullable Context context) {
    boolean isNetworkAvailable = false;
    if (context == null) {
      return false;
    }

    // Without the INTERNET permission the answer is false whatever the connection.
    if (!DeviceUtils.isPermissionGranted(context,
        "android.permission.INTERNET")) {
      return false;
    }

    // Without the network-state permission the active network cannot be read, so the method
    // assumes a connection and returns true.
    if (!DeviceUtils.isPermissionGranted(context,
        "android.permission.ACCESS_NETWORK_STATE")) {
      isNetworkAvailable = true;
    } else {
      try {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager or no active network throws NullPointerException here; it is
        // caught and leaves the result false.
        NetworkInfo networkInfo = connectivityManager
            .getActiveNetworkInfo();
        isNetworkAvailable = networkInfo.isConnected();
      } catch (NullPointerException ex) {
      }

    }
    return isNetworkAvailable;
  }

  public static int dpToPx(Context context, float dp) {
    // Adds 0.5 before truncating to round to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
    // 0.5 = 8 px.
    float density = context.getResources().getDisplayMetrics().density;
    return (int) (dp * density + 0.5f);
  }

  /**
   * Returns the key of the last entry whose value equals the given value, or "" when none matches; keys must
   * be Strings.
   */
  public static String findKeyByValue(Map map, Object value) {
    String key = "";
    Iterator it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pair = (Map.Entry) it.next();
      Object entryValue = pair.getValue();
      // A null stored value never matches, so looking up null always returns "".
      if (entryValue != null && entryValue.equals(value)) {
        key = (String) pair.getKey();
      }
    }
    return key;
  }

  /**
   * 平台联盟匹配
   *
   * @param url
   * @return String
   */
  public static String detectAdPlatform(String url) {
    // Every check runs and a later match overwrites an earlier one, so a URL containing both
    // "admob" and "unity" yields "unity". Matching is case-sensitive, and no match leaves "".
    String platform = "";
    if (url.contains("adcolony")) {
      platform = "adcolony";
    }
    if (url.contains("admob")) {
      platform = "admob";
    }
    if (url.contains("applovin")) {
      platform = "applovin";
    }
    if (url.contains("facebook")) {
      platform = "facebook";
    }
    if (url.contains("fyber")) {
      platform = "fyber";
    }
    if (url.contains("ironsource")) {
      platform = "ironsource";
    }
    if (url.contains("mopub")) {
      platform = "mopub";
    }
    if (url.contains("unity")) {
      platform = "unity";
    }
    if (url.contains("vungle")) {
      platform = "vungle";
    }
    return platform;
  }

  /**
   * 获得网络连接类型
   *
   * @param context
   * @return String
   */
  public static String getNetworkTypeName(Context context) {
    // Stays "" when the lookup throws, for example when no telephony service is returned; any
    // unlisted network type falls through to the default label.
    String networkType = "";
    TelephonyManager teleManager;
    try {
      teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      switch (teleManager.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
          networkType = "1xrtt";
          break;

        case TelephonyManager.NETWORK_TYPE_CDMA:
          networkType = "cdma";
          break;

        case TelephonyManager.NETWORK_TYPE_EDGE:
          networkType = "edge";
          break;

        case TelephonyManager.NETWORK_TYPE_EHRPD:
          networkType = "ehrpd";
          break;

        case TelephonyManager.NETWORK_TYPE_EVDO_0:
          networkType = "evdo_0";
          break;

        case TelephonyManager.NETWORK_TYPE_EVDO_A:
          networkType = "evdo_a";
          break;

        case TelephonyManager.NETWORK_TYPE_EVDO_B:
          networkType = "evdo_b";
          break;

        case TelephonyManager.NETWORK_TYPE_GPRS:
          networkType = "gprs";
          break;

        case TelephonyManager.NETWORK_TYPE_HSDPA:
          networkType = "hsdpa";
          break;

        case TelephonyManager.NETWORK_TYPE_HSPA:
          networkType = "hspa";
          break;

        case TelephonyManager.NETWORK_TYPE_HSUPA:
          networkType = "hsupa";
          break;

        case TelephonyManager.NETWORK_TYPE_IDEN:
          networkType = "iden";
          break;

        case TelephonyManager.NETWORK_TYPE_LTE:
          networkType = "lte";
          break;

        case TelephonyManager.NETWORK_TYPE_UMTS:
          networkType = "umts";
          break;

        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        default:
          networkType = "unkown";
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return networkType;
  }

  /**
   * 添加操作系统版本、网络类型和设备信息
   *
   * @param map     参数
   * @param context 上下文
   * @return Map<String, String>
   */
  public static Map<String, String> addDeviceInfo(Map<String, String> map, Context context) {
    // Writes into and returns the caller's map, overwriting these four keys; osv becomes "android"
    // plus the API level, such as "android28", and conn can be "".
    map.put("osv", "android" + Build.VERSION.SDK_INT);
    map.put("conn", AdUtils.getNetworkTypeName(context));
    map.put("devicetype", Build.BRAND);
    map.put("devicemodel", Build.MODEL);
    return map;
  }

  /**
   * 返回顺位请求的随机时间
   *
   * @param dspName
   * @param min
   * @param max
   * @return long
   */
  public static long randomDelayInRange(String dspName, int min, int max) {
    // min and max count 20-second steps, and max is exclusive: min 2 and max 5 pick 2, 3 or 4,
    // giving 40000, 60000 or 80000 ms.
    long loadDelayMillis;
    // When max is not above min the delay is fixed at min steps, so min 3 gives 60000 ms.
    if (max - min <= 0) {
      loadDelayMillis = min * 20 * 1000L;
    } else {
      int random = new Random().nextInt(max - min) + min;
      LocalLog.d("getRandomTime dspName: " + dspName + "  value: " + (random * 20 * 1000L));
      loadDelayMillis = random * 20 * 1000L;
    }
    return loadDelayMillis;
  }

  /**
   * 返回顺位请求时随机的delay 时间(40s-100s)
   *
   * @param dspName
   * @return long
   */
  public static long randomDelay(String dspName) {
    // nextInt(4) gives 0 to 3, so num runs from 2 to 5 and the result from 40000 to 100000 ms. The
    // product is computed as an int and then widened to long.
    int num = 2 + new Random().nextInt(4);
    LocalLog.d("getRandomTime dspName: " + dspName + "  value: " + (num * 20 * 1000));
    return num * 20 * 1000;
  }
}
