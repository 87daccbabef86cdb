/*
 * Runs the video side of the guide configuration: init registers a holder named
 * storm_guide_video_config_service with ConfigManager and syncs it at once. Each fetch goes
 * through GuideVideoConfigDownload to the video import address. The bytes are decrypted if needed
 * and parsed into a GuideConfigBean, and the sync callback feeds the bean's update entries into
 * the same GuideUpdateManager list that the guide config uses. init must set the static context
 * and ad option before the first fetch.
 */
package com.velmetro;

import android.content.Context;
import android.text.TextUtils;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;

import java.util.List;

import mobi.melvono.base.GuideConfigBean;
import mobi.melvono.base.StormAdOption;

import org.json.JSONObject;

@LocalLogTag("GuideVideoConfigManager")
public class GuideVideoConfigManager {

    private static Context appContext = null;
    private static StormAdOption adOption;

    /**
     * A non-zero sync result is reported with its code. A success with no update entries is also
     * reported as failed, with the reason no info.
     */
    private static ConfigManager.ConfigCallback configUpdateListener = new ConfigManager.ConfigCallback() {
        @Override
        @LocalLogTag("AdConfigManager")
        public void onResult(int result, String errorMsg) {
            if (result != 0) {
                AdEventReporter.reportSyncGuideConfig("failed", String.valueOf(result));
                return;
            }

            LocalLog.d("ConfigUpdateMgr onConfigUpdate");
            AdEventReporter.reportSyncGuideConfig("success", null);
            // Reads the bean back from the video holder by name.
            List<GuideConfigBean.UpdateInfo> updateInfos = getGuideVideoConfig().autoUpdateInfos;
            if (updateInfos != null && updateInfos.size() != 0) {
                GuideUpdateManager.getInstance().mergeUpdateInfos(updateInfos);
            } else {
                LocalLog.d("ConfigUpdateMgr onConfigUpdate failed, no info");
                AdEventReporter.reportSyncGuideConfig("failed", "no info");
            }
        }
    };

    private static ConfigParser<GuideConfigBean> configParser = new ConfigParser<GuideConfigBean>() {
        @Override
        public GuideConfigBean parse(byte[] data) {
            LocalLog.d("GuideConfigBean parseConfigBean start");

            GuideConfigBean result = null;
            try {
                // Parsing exceptions end here, so the parser gives null instead of throwing.
                result = GuideVideoConfigManager.parseConfig(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public GuideConfigBean defaultConfig() {
            return null;
        }
    };

    public static void init(Context appContext, StormAdOption adOption) {
        GuideVideoConfigManager.appContext = appContext;
        GuideVideoConfigManager.adOption = adOption;

        ConfigManager.ConfigOptions options = new ConfigManager.ConfigOptions();
        // 300000 ms pass between checks, and the cache expires after 1800000 ms.
        options.setCheckInterval(5 * 60 * 1000); // check update interval 5min
        options.setCacheExpire(30 * 60 * 1000); // cache expire time 30min
        // Keyed by the ad host from the option passed in.
        options.setKey(adOption.adHost);
        options.setContext(appContext);
        options.setFetcher(new GuideVideoConfigDownload());
        options.setParser(configParser);
        options.setCallback(configUpdateListener);
        ConfigHolder configHolder = ConfigManager.getInstance().getOrCreateHolder(
                "storm_guide_video_config_service", options);
        configHolder.sync();

        LocalLog.d("GuideVideoConfigManager init success");

    }

    static class GuideVideoConfigDownload extends HttpConfigDownloader {
        private GuideVideoConfigDownload() {}

        @Override
        public byte[] downloadConfig(String requestUrl) {
            // Ignores the requested URL and builds the video import address from the stored
            // context and option.
            String configUrl = AdUtils.buildImportVideoUrl(appContext, adOption, null);
            LocalLog.d("guide video HttpConfigDownload requestUrl:" + configUrl);
            return super.downloadConfig(configUrl);
        }

    }

    private static GuideConfigBean parseConfig(byte[] data) throws Exception {
        String content;
        String pubKey = adOption.pubKey;
        // Plain JSON is taken as it is. Otherwise, with a public key set, the body is
        // AES-decrypted using the MD5 digests of the key and of pubIv, or with AesCipher.ZERO_IV
        // when pubIv is empty.
        if (!TextUtils.isEmpty(pubKey) && !AdUtils.isValidJson(new String(data, "utf-8"))) {
            byte[] key = Md5Utils.md5Bytes(pubKey);

            byte[] iv;
            if (TextUtils.isEmpty(adOption.pubIv)) {
                iv = AesCipher.ZERO_IV;
            } else {
                iv = Md5Utils.md5Bytes(adOption.pubIv);
            }

            byte[] decrypted = AesCipher.decrypt(data, key, iv);
            content = new String(decrypted, "utf-8");
            LocalLog.d("GuideConfigBean parseConfig decrypt");
        } else {
            content = new String(data, "utf-8");
        }
        LocalLog.d("GuideConfigBean parseConfig content json:" + content);
        GuideConfigBean result = null;
        if (!TextUtils.isEmpty(content)) {

            JSONObject configJson = new JSONObject(content);
            int code = configJson.optInt("code");
            // Code 102 returns the bean already held by the video holder, and code 0 builds a new
            // one from the JSON. Any other code, or empty content, returns null.
            if (code == 102) {
                LocalLog.d("GuideConfigBean parseConfig code == 102 not changed");
                return getGuideVideoConfig();
            }
            switch (code) {
                case 0:
                    result = GuideConfigBean.create(configJson);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    public static GuideConfigBean getGuideVideoConfig() {
        GuideConfigBean result = null;
        ConfigHolder configHolder = ConfigManager.getInstance().getHolder("storm_guide_video_config_service");
        if (configHolder != null) {
            result = (GuideConfigBean) configHolder.getConfig();
        }
        return result;
    }


}
