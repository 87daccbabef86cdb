/*
 * Keeps the app's ad configuration in sync through a shared ConfigManager holder registered under
 * "storm_config_service". init stores the context, options and listener, wires a downloader that
 * builds its own request URL, a parser and a result callback, then starts sync. The parser
 * decrypts the payload when a public key is set and the body is not plain JSON, reads its "code",
 * and either returns the current config or a newly parsed and validated bean. A counter kept in
 * SharedPreferences gates listener notifications, which are always posted to the main thread, and
 * getConfig prefers a pinned config once the Fyber reward platform appears or disappears.
 */
package com.velmetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.List;

import mobi.melvono.base.DspType;
import mobi.melvono.base.StormAdOption;

import org.json.JSONObject;

@LocalLogTag("AdConfigManager")
public class AdConfigManager {

    /**
     * Static state filled by init; parseConfig, the downloader and the count helpers read context
     * and adOption, so they rely on init having run first.
     */
    private static Context context = null;
    private static StormAdOption adOption;
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Once set, getConfig returns this instead of the holder's config, and this class never sets
     * it back to null.
     */
    private static AdConfigBean cachedConfig = null;

    /**
     * SharedPreferences file and key holding the count of config results handled so far.
     */
    private static String prefsName = "WDNQ";
    private static String countKey = "wdnq_count";

    public interface ConfigUpdateCallback {
        void onConfigUpdate();
    }

    private static ConfigUpdateCallback configListener;
    public static boolean adUpEnabled = false;
    /**
     * Options start with a 5-minute check interval and a 30-minute cache expiry; the expiry is
     * later replaced by the config's own interval in updateListener.
     */
    public static void init(Context ctx, StormAdOption adOpt, ConfigUpdateCallback listener) {
        context = ctx;
        adOption = adOpt;
        configListener = listener;
        ConfigManager.ConfigOptions<AdConfigBean> options = new ConfigManager.ConfigOptions<AdConfigBean>();
        options.setCheckInterval(5 * 60 * 1000L);
        options.setCacheExpire(30 * 60 * 1000L);
        options.setKey(adOpt.adHost);
        options.setContext(ctx);
        options.setFetcher(new ConfigDownloader());
        options.setParser(parser);
        options.setCallback(updateListener);

        ConfigManager.getInstance().getOrCreateHolder("storm_config_service", options).sync();
        AdConfigManager.adUpEnabled = adOpt.adup;
        LocalLog.d("AdConfigManager init success");

        // On a fresh install the count is 0, so nothing is notified here; once two results have
        // been recorded, later launches notify the listener at once.
        if (getConfigCount() >= 2) {
            notifyConfigUpdate();
        }
    }

    /**
     * Non-zero codes are only reported. On success it notifies, bumps the count, then matches
     * cache expiry to the config: with update_interval 10800 the 1,800,000 ms set in init becomes
     * 10,800,000 ms.
     */
    private static ConfigManager.ConfigCallback updateListener = new ConfigManager.ConfigCallback() {

        @Override
        @LocalLogTag("AdConfigManager")
        public void onResult(int code, String message) {

            if (code != 0) {
                AdEventReporter.reportSyncConfig("failed", String.valueOf(code));
                return;
            }
            LocalLog.d("ConfigUpdateMgr onConfigUpdate");
            AdEventReporter.reportSyncConfig("success", null);
            notifyConfigUpdate();
            incrementConfigCount();

            ConfigHolder<AdConfigBean> holder = ConfigManager.getInstance().getHolder("storm_config_service");
            if (holder != null && holder.getConfig() != null) {
                if (holder.getOptions().getCacheExpire() != holder.getConfig().getUpdateIntervalMillis()) {
                    holder.setOptions(holder.getOptions().setCacheExpire(holder.getConfig().getUpdateIntervalMillis()));
                }
            }
        }
    };

    private static ConfigParser<AdConfigBean> parser = new ConfigParser<AdConfigBean>() {
        @Override
        public AdConfigBean defaultConfig() {
            return defaultConfigBean();
        }

        @Override
        public AdConfigBean parse(byte[] content) {
            return parseConfigBean(content);
        }

        public AdConfigBean defaultConfigBean() {
            return null;
        }

        // Any exception from decryption or parsing is printed and becomes a null result.
        public AdConfigBean parseConfigBean(byte[] content) {
            LocalLog.d("AdConfigBean parseConfigBean start");

            AdConfigBean configBean = null;
            try {
                configBean = parseConfig( content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return configBean;
        }
    };

    /**
     * Decrypts only when pubKey is non-empty and the raw bytes are not valid JSON; the key and IV
     * are MD5 digests of pubKey and pubIv, with AesCipher.ZERO_IV used when pubIv is empty. Empty
     * text returns null.
     */
    private static AdConfigBean parseConfig( byte[] content) throws Exception {
        AdConfigBean configBean = null;
        String json = "";
        if (!TextUtils.isEmpty(adOption.pubKey) && !AdUtils.isValidJson(new String(content, "utf-8"))) {
            json = new String(AesCipher.decrypt(content, Md5Utils.md5Bytes(adOption.pubKey),
                    TextUtils.isEmpty(adOption.pubIv) ? AesCipher.ZERO_IV : Md5Utils.md5Bytes(adOption.pubIv)), "utf-8");
            LocalLog.d("AdConfigBean parseConfig decrypt");
        } else {
            json = new String(content, "utf-8");
        }

        LocalLog.d("AdConfigBean parseConfig content json:" + json);

        if (TextUtils.isEmpty(json)) {
            return configBean;
        }
        // optInt reads a missing "code" as 0; 102 keeps the current config, 0 parses a new one,
        // and any other code returns null.
        int code = new JSONObject(json).optInt("code");
        if (code == 102) {
            LocalLog.d("AdConfigBean parseConfig code == 102 not changed");
            // The check uses the count before it is incremented, so with a count of 1 this result
            // notifies nothing and only raises the count to 2.
            if (getConfigCount() >= 2) {
                notifyConfigUpdate();
            }
            incrementConfigCount();
            configBean = getConfig();
        } else if (code == 0) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // The instance creator makes Gson start from the no-arg constructor, so absent
                // fields hold their defaults when isValid runs.
                gsonBuilder.registerTypeAdapter(AdConfigBean.class, new ConfigInstanceCreator());
                final Gson gson = gsonBuilder.create();
                configBean = gson.fromJson(json, AdConfigBean.class);
                if (configBean == null || !configBean.isValid()) {
                    LocalLog.d("AdConfigBean parseConfig configBean is null or not valid");
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LocalLog.d("AdConfigBean parseConfig Gson failed, errmsg: " + e.getCause());
                return null;
            }
            LocalLog.d("AdConfigBean parseConfig success configBean:" + configBean.toString());
            if (getConfigCount() >= 2) {
                notifyConfigUpdate();
            }
            incrementConfigCount();
            // getConfig here still returns the config held before this result; it is passed as
            // oldConfig and is what gets pinned when the platform set switches.
            if (isMediationSwitched(configBean, getConfig())) {
                LocalLog.d("isMediationSwitched, true");
                cachedConfig = getConfig();
            }
        }
        return configBean;
    }

    /**
     * Counts as switched only when exactly one of the two configs lists a platform named
     * FYBER_REWARD; a null oldConfig, the first pull, is never a switch.
     */
    private static boolean isMediationSwitched(AdConfigBean newConfig, AdConfigBean oldConfig) {
        boolean switched = false;
        if (oldConfig == null) {
            LocalLog.d("oldConfig == null, first pull config");
        } else {
            List<AdConfigBean.DspInfo> newList = newConfig.getDspInfoList();
            List<AdConfigBean.DspInfo> oldList = oldConfig.getDspInfoList();
            boolean newHasFyber = false;
            for (AdConfigBean.DspInfo dspInfo : newList) {
                if (DspType.FYBER_REWARD.toString().equals(dspInfo.getName())) {
                    newHasFyber = true;
                }
            }

            boolean oldHasFyber = false;
            for (AdConfigBean.DspInfo dspInfo : oldList) {
                if (DspType.FYBER_REWARD.toString().equals(dspInfo.getName())) {
                    oldHasFyber = true;
                }
            }

            if (newHasFyber != oldHasFyber) {
                switched = true;
            }
        }
        return switched;
    }

    /**
     * A pinned cachedConfig wins over the holder; with neither, null is returned.
     */
    public static AdConfigBean getConfig() {
        AdConfigBean bean = null;
        ConfigHolder<AdConfigBean> holder = ConfigManager.getInstance().getHolder("storm_config_service");
        if (cachedConfig != null) {
            LocalLog.d("med switched, use old config");
            bean = cachedConfig;
        } else if (holder != null){
            bean = holder.getConfig();
        }
        return bean;
    }

    /**
     * Posting to the main looper runs the listener on the UI thread whichever thread delivered the
     * result.
     */
    private static void notifyConfigUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                configListener.onConfigUpdate();
            }
        });
    }
    /**
     * Gson calls createInstance for AdConfigBean, so every parse starts from a bean carrying the
     * constructor defaults.
     */
    static class ConfigInstanceCreator implements InstanceCreator {

        private ConfigInstanceCreator() {}

        @Override
        public Object createInstance(Type type) {
            return newConfigBean(type);
        }

        public AdConfigBean newConfigBean(Type type) {
            return new AdConfigBean();
        }
    }

    static class ConfigDownloader extends HttpConfigDownloader {
        private ConfigDownloader() {}

        /**
         * The reqUrl argument is ignored; the URL is rebuilt from the stored context and options
         * on each download.
         */
        @Override
        public byte[] downloadConfig(String reqUrl) {
            String requestUrl = AdUtils.buildConfigUrl(AdConfigManager.context, adOption);
            LocalLog.d("HttpConfigDownload requestUrl:" + requestUrl);
            return super.downloadConfig(requestUrl);
        }
    }

    public static StormAdOption getAdOption() {
        return adOption;
    }

    /**
     * apply writes to disk in the background, but the in-memory value updates at once, so a
     * following getConfigCount sees the new count.
     */
    private static void incrementConfigCount() {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        int count = prefs.getInt(countKey, 0);
        prefs.edit().putInt(countKey, count + 1).apply();
    }

    private static int getConfigCount() {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(countKey, 0);
    }
}
