/*
 * Provides the shared upload path for the event tasks. It checks the network, encrypts the body
 * with AES under an MD5 key made from the device id and the config's request key, and
 * Base64-encodes it. It then sends signed metadata as headers and POSTs the body. It counts the
 * upload as a success only when the decrypted JSON reply has code 0. matches() picks a task by
 * substring of its name.
 */
package com.a.task;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.velmetro.AesCipher;
import com.velmetro.Md5Utils;

import org.json.JSONObject;

@LocalLogTag("BaseTask")
public abstract class BaseTask implements TaskManager.TaskListener {
    /**
     * Compared against incoming names by matches(); subclasses pass it through the constructor.
     */
    public String taskName;
    /**
     * Left unset here; each subclass constructor assigns it, and sendRequest needs it for config
     * and device data.
     */
    protected Context context;

    public BaseTask(String taskName) {
        this.taskName = taskName;
    }

    /**
     * Receives the taskName given to sendRequest; a null result makes the request fail and return
     * false.
     */
    protected abstract String buildUrl(String action);

    /**
     * Returns true only when the server answers below 400 and its decrypted JSON has code 0. A
     * network check failure, an HTTP error or any exception gives false.
     */
    public boolean sendRequest(String taskName, byte[] event) {
        if (!DeviceInfo.isNetworkAvailable(context)) {
            LocalLog.w("");
            return false;
        }

        try {
            String channel = "";
            String requestKey = "";
            AppConfig config = ConfigManager.getInstance(context).getConfig();
            if (config != null) {
                requestKey = config.requestKey;
                channel = config.channel;
            }

            // The AES key is the raw MD5 of the device id joined with the request key, so the
            // server must know both to decrypt.
            byte[] bodyKey = Md5Utils.md5Bytes(DeviceInfo.getDeviceId(context) + requestKey);
            byte[] encrypted = AesCipher.encrypt(event, bodyKey);
            byte[] data = Base64.encode(encrypted, Base64.NO_WRAP);

            Map<String, String> params = new HashMap<String, String>();
            // The MD5 of the Base64 body goes into the signature only; it is removed before the
            // headers are set, so the body stays bound to the signature without being sent twice.
            params.put(RequestParams.PARAM_DATA, Md5Utils.md5Hex(new String(data, "utf-8")));//数据
            params.put(RequestParams.PARAM_VERSION_CODE, Integer.toString(DeviceInfo.getAppVersionCode(context)));//版本号
            params.put(RequestParams.PARAM_SDK_VERSION, "1.0.2.0423");//SDK版本
            params.put(RequestParams.PARAM_PLATFORM, Integer.toString(2));//平台
            params.put(RequestParams.PARAM_PACKAGE, context.getPackageName());//包名
            params.put(RequestParams.PARAM_OS_VERSION, Integer.toString(DeviceInfo.getSdkVersion(context)));//OS版本
            params.put(RequestParams.PARAM_CHANNEL, channel);//渠道编号
            params.put(RequestParams.PARAM_SOURCE, RequestParams.SOURCE_VALUE);//固定值
            params.put(RequestParams.PARAM_APP_ID, ConfigManager.getInstance(context).getConfig().getAppId());//应用ID
            params.put(RequestParams.PARAM_TIMESTAMP, String.valueOf(System.currentTimeMillis() / 1000));//时间戳
            params.put(RequestParams.PARAM_DEVICE_ID, DeviceInfo.getDeviceId(context));//deviceid
            params.put(RequestParams.PARAM_MAC, DeviceInfo.getMacAddress(context));//mac地址
            params.put(RequestParams.PARAM_PLATFORM_TAG, RequestParams.PLATFORM_TAG_VALUE);//固定值
            // Sorting the keys makes the signed string independent of HashMap order. With keys b=2
            // and a=1 it is always "a=1&b=2&" followed by the suffix.
            List<String> keys = new ArrayList<String>(params.size());
            keys.addAll(params.keySet());
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                sb.append(key).append('=').append(params.get(key)).append('&');
            }

            // The suffix is appended after the trailing '&' from the loop, and the MD5 hex of the
            // whole string becomes the signature.
            sb.append(RequestParams.SIGN_SUFFIX);
            params.put(RequestParams.PARAM_SIGN, Md5Utils.md5Hex(sb.toString()));//签名
            params.remove(RequestParams.PARAM_DATA);


            String url = buildUrl(taskName);
            LocalLog.d(url + "");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Every parameter, including the signature, travels as an HTTP request header rather
            // than in the URL or body.
            for (String key : params.keySet()) {
                conn.setRequestProperty(key, params.get(key));
            }
            conn.setRequestProperty("User-Agent", "Android");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json");

            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.flush();
            os.close();

            int resCode = conn.getResponseCode();
            // Any status below 400, including redirects, is read as an encrypted reply.
            if (resCode < 400) {
                InputStream response = conn.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] resBuffer = new byte[2048];
                int read;
                while ((read = response.read(resBuffer)) > 0) buffer.write(resBuffer, 0, read);
                buffer.close();
                response.close();
                conn.disconnect();


                String responseKey = "";
                if (ConfigManager.getInstance(context).getConfig() != null) {
                    responseKey = ConfigManager.getInstance(context).getConfig().responseKey;
                }
                // The reply is decoded from Base64, then decrypted with the MD5 of the config's
                // response key rather than the request key.
                byte[] decrypted = AesCipher.decrypt(Base64.decode(buffer.toByteArray(), Base64.NO_WRAP), Md5Utils.md5Bytes(responseKey));

                String responseString = new String(decrypted, "utf-8");
                LocalLog.d(responseString + "");
                JSONObject resp = new JSONObject(responseString);
                // A missing code field defaults to -1, so only an explicit 0 counts as success.
                return resp.optInt("code", -1) == 0;
            } else {
                LocalLog.w(resCode + "");
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LocalLog.e("", e);
        }
        return false;
    }

    @Override
    public boolean matches(String taskName) {
        if (this.taskName != null && this.taskName.length() > 0) {
            if (this.taskName.contains(taskName)) {
                return true;
            }
        }
        return false;
    }
}
