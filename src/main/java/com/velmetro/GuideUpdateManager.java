/*
 * Holds one merged list of guide update entries and also fetches fresh entries on demand. Both
 * guide config managers merge into it after each background sync. loadGuideAd runs two parallel
 * downloads, one for the guide address and one for the video address. Each download decodes and
 * parses its reply the same way the managers' parsers do, then merges on the main thread and
 * notifies the caller, so the list collects entries from both scheduled syncs and on-demand loads.
 */
package com.velmetro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rendalia.ll.LocalLog;

import java.util.ArrayList;
import java.util.List;

import mobi.melvono.StormSdk;
import mobi.melvono.base.ComponentHolder;
import mobi.melvono.base.GuideConfigBean;
import mobi.melvono.base.StormAdOption;

import org.json.JSONObject;

public class GuideUpdateManager {

    /**
     * Volatile, so that the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile GuideUpdateManager instance;
    private List<GuideConfigBean.UpdateInfo> updateInfos = new ArrayList<>();

    public static GuideUpdateManager getInstance() {

        if (instance == null) {
            synchronized (GuideUpdateManager.class) {
                if (instance == null) {
                    instance = new GuideUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * When the held list is null or empty, the batch is copied in. Otherwise the batch is appended
     * and the list is passed through AdUtils.dedupeUpdateInfos, whose result becomes the new list.
     * For example, holding [a, b] and merging [b, c] gives [a, b, b, c] before dedupe.
     */
    public void mergeUpdateInfos(List<GuideConfigBean.UpdateInfo> infos) {
        if (this.updateInfos == null || this.updateInfos.isEmpty()) {
            // A copy, so that later merges never add to a held config bean's own list.
            this.updateInfos = new ArrayList<>(infos);
        } else {
            this.updateInfos.addAll(infos);
            this.updateInfos = AdUtils.dedupeUpdateInfos(this.updateInfos);
        }
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<GuideConfigBean.UpdateInfo> getUpdateInfos() {
        return updateInfos;
    }

    /**
     * Starts two independent downloads, for the guide and the video address, and each worker
     * reports its own outcome, so one call normally yields two callbacks for the same slotId.
     */
    public static void loadGuideAd(final String slotId, final StormSdk.BottomAdListener listener) {
        final Context context = ComponentHolder.getContext();
        // The context and network checks fail fast on the calling thread, before either thread
        // starts.
        if (context == null) {
            listener.onLoadError(slotId, "inner error");
            return;
        }

        if (!AdUtils.isNetworkAvailable(context)) {
            listener.onLoadError(slotId, "network error");
            return;
        }

        // Uses the ad option held by AdConfigManager, not the one stored by the guide config
        // managers.
        final StormAdOption adOption = AdConfigManager.getAdOption();
        final String requestUrl = AdUtils.buildImportAdUrl(context, adOption, null);
        LocalLog.d("GuideBean requestUrl " + requestUrl);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    byte[] data = new HttpConfigDownloader().downloadConfig(requestUrl);
                    String content;
                    String pubKey = adOption.pubKey;
                    // Uses the same decrypt rule as the config parser: decrypt only with a public
                    // key and only when the body is not already JSON.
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
                        LocalLog.d("GuideConfigBean handle parseConfig decrypt");
                    } else {
                        content = new String(data, "utf-8");
                    }

                    LocalLog.d("GuideConfigBean handle parseConfig content json:" + content);

                    // Errors, including parse errors, reach the listener on the worker thread, and
                    // only success is posted to the main thread.
                    if (TextUtils.isEmpty(content)) {
                        listener.onLoadError(slotId, "no fill");
                        return;
                    }

                    JSONObject configJson = new JSONObject(content);
                    int code = configJson.optInt("code");
                    // The bean is built before the code is checked, so for code 102 it is replaced
                    // by the guide config already held by GuideConfigManager.
                    GuideConfigBean bean = GuideConfigBean.create(configJson);
                    if (code == 102) {
                        LocalLog.d("GuideConfigBean parseConfig code == 102 not changed");
                        bean = GuideConfigManager.getGuideConfig();
                    }

                    // A reply with no update entries counts as no fill, and so does a 102 when no
                    // config is held yet.
                    if (bean == null || bean.autoUpdateInfos == null || bean.autoUpdateInfos.isEmpty()) {
                        listener.onLoadError(slotId, "no fill");
                        return;
                    }

                    // Copied into a final local because bean is reassigned above and the posted
                    // Runnable can only capture effectively final variables.
                    final GuideConfigBean loadedBean = bean;
                    runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            // Both loader threads merge through the main thread, so their merges
                            // into the shared list never overlap, and the listener is told only
                            // after the merge.
                            getInstance().mergeUpdateInfos(loadedBean.autoUpdateInfos);
                            listener.onLoadSuccess(slotId, loadedBean.autoUpdateInfos);
                        }

                    });

                } catch (Exception e) {
                    // Any exception, whether from the download, decrypt or JSON step, is reported
                    // as parse error.
                    LocalLog.d("GuideConfigBean handle parseConfig " + e.getMessage());
                    listener.onLoadError(slotId, "parse error");
                }
            }

        }).start();

        // Second request, for the video address, sharing the listener and slotId with the guide
        // request.
        final String videoRequestUrl = AdUtils.buildImportVideoUrl(context, adOption, null);
        LocalLog.d("GuideVideoBean requestUrl " + requestUrl);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    byte[] data = new HttpConfigDownloader().downloadConfig(videoRequestUrl);
                    String content;
                    String pubKey = adOption.pubKey;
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
                        LocalLog.d("GuideConfigBean handle parseConfig decrypt");
                    } else {
                        content = new String(data, "utf-8");
                    }

                    LocalLog.d("GuideConfigBean handle parseConfig content json:" + content);

                    if (TextUtils.isEmpty(content)) {
                        listener.onLoadError(slotId, "no fill");
                        return;
                    }

                    JSONObject configJson = new JSONObject(content);
                    int code = configJson.optInt("code");
                    GuideConfigBean bean = GuideConfigBean.create(configJson);
                    if (code == 102) {
                        LocalLog.d("GuideConfigBean parseConfig code == 102 not changed");
                        // Here an unchanged reply falls back to the config held by
                        // GuideVideoConfigManager instead.
                        bean = GuideVideoConfigManager.getGuideVideoConfig();
                    }

                    if (bean == null || bean.autoUpdateInfos == null || bean.autoUpdateInfos.isEmpty()) {
                        listener.onLoadError(slotId, "no fill");
                        return;
                    }

                    final GuideConfigBean loadedBean = bean;
                    runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            getInstance().mergeUpdateInfos(loadedBean.autoUpdateInfos);
                            listener.onLoadSuccess(slotId, loadedBean.autoUpdateInfos);
                        }

                    });

                } catch (Exception e) {
                    LocalLog.d("GuideConfigBean handle parseConfig " + e.getMessage());
                    listener.onLoadError(slotId, "parse error");
                }
            }

        }).start();
    }

    /**
     * Creates a new Handler on the main Looper for each post, so the runnable runs later on the
     * main thread, not inline.
     */
    private static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

}
