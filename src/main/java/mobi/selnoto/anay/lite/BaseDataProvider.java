/*
 * Static pass-throughs that return DeviceInfo's guid, gaid and bucket id for a context, adding no
 * logic of their own.
 */
package mobi.selnoto.anay.lite;

import android.content.Context;

import com.a.task.DeviceInfo;

public class BaseDataProvider {
    public static String getGuid(Context context){
        return DeviceInfo.getGuid(context);
    }

    public static String getGaid(Context context){
        return DeviceInfo.getGaid(context);
    }

    public static int getBucketId(Context context){
        return DeviceInfo.getBucketId(context);
    }

}
