package com.velmetro;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a remote config by HTTP GET; the key is the url to get. Subclasses override
 * downloadConfig to build their own url.
 */
@LocalLogTag("HttpConfigDownloader")
public class HttpConfigDownloader implements ConfigFetcher {

    /**
     * The key is used unchanged as the url.
     */
    @Override
    public byte[] fetch(String key) {
        return downloadConfig(key);
    }

    /**
     * Returns the response body, or null when the request fails or the status is not 200.
     */
    public byte[] downloadConfig(String requestUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setRequestMethod("GET");
            // getResponseCode sends the request. Any status other than 200, 204 included, gives
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The response code is cached after the first call, so this makes no second
                // request.
                LocalLog.w("downloadConfig failed, code: " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is held in memory, in 4096-byte reads, with no size limit.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            LocalLog.w("downloadConfig failed, exception: " + e.toString());
            return null;
        } finally {
            // Runs on every path, including the early non-200 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
