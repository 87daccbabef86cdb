package com.velmetro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.applovin.adview.AppLovinInterstitialActivity;
import com.rendalia.ll.LocalLog;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.android.gms.ads.AdActivity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

public class AdDataExtractor {
    public static Set<String> slotIds = new HashSet<>();

    public static String[] parseAudienceNetworkIds(AudienceNetworkActivity audienceNetworkActivity) {
        String[] adIdInfo = new String[2];
        try {
            Intent intent = audienceNetworkActivity.getIntent();
            LocalLog.w("ininin intent: " + intent);

            Serializable serializable = intent.getSerializableExtra("rewardedVideoAdDataBundle");

            Method aMethod = serializable.getClass().getDeclaredMethod("a");
            Object object1 = aMethod.invoke(serializable);

            Method taMethod = object1.getClass().getDeclaredMethod("a");
            Method tbMethod = object1.getClass().getDeclaredMethod("b");
            Method tcMethod = object1.getClass().getDeclaredMethod("c");
            Method tdMethod = object1.getClass().getDeclaredMethod("d");
            LocalLog.w("ininin object: " + object1.toString() + " a: " + taMethod.invoke(object1)
                    + " b: " + tbMethod.invoke(object1)
                    + " c: " + tcMethod.invoke(object1)
                    + " d: " + tdMethod.invoke(object1));

            Method bMethod = serializable.getClass().getDeclaredMethod("b");
            Object object2 = bMethod.invoke(serializable);

            Method uaMethod = object2.getClass().getDeclaredMethod("a");
            Method ubMethod = object2.getClass().getDeclaredMethod("b");
            Method ucMethod = object2.getClass().getDeclaredMethod("c");
            LocalLog.w("ininin object: " + object2.toString() + " a: " + uaMethod.invoke(object2)
                    + " b: " + ubMethod.invoke(object2)
                    + " c: " + ucMethod.invoke(object2));

            Method cMethod = serializable.getClass().getDeclaredMethod("c");
            Object object3 = cMethod.invoke(serializable);

            Method vaMethod = object3.getClass().getDeclaredMethod("a");
            Method vbMethod = object3.getClass().getDeclaredMethod("b");
            LocalLog.w("ininin object: " + object3.toString() + " a: " + vaMethod.invoke(object3) + " b: " + vbMethod.invoke(object3));

            Uri adClickUrl = Uri.parse((String) vaMethod.invoke(object3));
            String pkgName = adClickUrl.getQueryParameter("store_id");

            adIdInfo[0] = (String) uaMethod.invoke(object2);
            adIdInfo[1] = pkgName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adIdInfo;
    }

    public static String[] parseAdMobIds(AdActivity adMobActivity) {
        String[] adIdInfo = new String[2];
        try {
            Thread.sleep(800);
            LocalLog.w("ininin admob activity: " + adMobActivity.getClass().getName());
            Intent intent = adMobActivity.getIntent();
            Bundle bundle = intent.getBundleExtra("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo");
            LocalLog.d("ininin bundle1: " + bundle.toString());
            Object parcelable = bundle.get("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo");
            LocalLog.d("ininin adParcel: " + AdDataExtractor.dumpFields(parcelable));
            Field[] fields = parcelable.getClass().getDeclaredFields();
            Object fieldValue = null;
            // keeps the last string field longer than two characters
            for (int k = 0; k < fields.length; k++) {
                Object value = fields[k].get(parcelable);
                if (value instanceof String && ((String) value).length() > 2) {
                    fieldValue = value;
                }
            }
            String result = (String) fieldValue;
            LocalLog.d("ininin adParcel's url-data: " + result);

            result = result.substring(result.indexOf("intent"), result.length());
            result = URLDecoder.decode(result, "UTF-8");
            result = URLDecoder.decode(result, "UTF-8");
            result = URLDecoder.decode(result, "UTF-8");
            result = result.substring(result.indexOf("?") + 1, result.length());
            String[] resultArray = result.split("&");
            String rPkgName = "";
            for (String r : resultArray) {
                if (r.contains("id=")) {
                    rPkgName = r.replace("id=", "");
                }
            }

            adIdInfo[1] = rPkgName;
            LocalLog.d("ininin adParcel's url-data - package: " + rPkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adIdInfo;
    }

    public static String[] parseAppLovinIds(AppLovinInterstitialActivity activity) {
        String[] strings = new String[2];
        try {
            Thread.sleep(800);
            com.applovin.impl.sdk.ar applovinAd = activity.currentAd;
            Method urlMethod = applovinAd.getClass().getDeclaredMethod("g");
            Uri uri = (Uri) urlMethod.invoke(applovinAd);
            if (uri == null) {
                LocalLog.d("applovinAdInfo- click_url is null");
                strings = null;
            } else {
                String pkgName = uri.getQueryParameter("id");
                LocalLog.d("applovinAdInfo- pkgName: " + pkgName);
                strings[0] = "null";
                strings[1] = pkgName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strings;
    }

    /**
     * 反射出bean的属性以及值
     */
    public static String dumpFields(Object object) {
        if (object == null) {
            return "";
        }
        String result = "";
        Field[] fields = object.getClass().getDeclaredFields();
        try {
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                field.setAccessible(true);
                result += (field.getName() + ":" + field.get(object) + ", ");
            }
        } catch (IllegalAccessException e) {
            LocalLog.d("获取bean的值出错！" + e.getCause());
        }
        return result;
    }

}
