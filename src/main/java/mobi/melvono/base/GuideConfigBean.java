/*
 * Parses a guide configuration JSON object into a bean holding the raw text, file version, segment
 * id and update entries read from configInfo.autoUpdateInfos. create walks that array and passes
 * each object to UpdateInfo.create, which copies flat fields and reads localized texts through
 * getString. Missing keys do not throw: the opt accessors give empty strings or zero instead.
 * toBytes returns the stored raw JSON rather than rebuilding it from the parsed fields.
 */
package mobi.melvono.base;

import android.support.annotation.NonNull;

import com.velmetro.ConfigData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideConfigBean implements ConfigData {

    public String content; //原始json内容
    public String file_ver;
    public String segment_id;
    public ArrayList<UpdateInfo> autoUpdateInfos;

    public static class UpdateInfo {
        public int weight;
        public String updateId;
        public String versionCode;
        public String versionName;
        public String packageName;
        public String gpLink;
        public String installMode;
        public String iconUrl;
        public String coverUrl;
        public String imageUrl;
        public String videoUrl;
        public String title;
        public String subTitleName;
        public String content;
        public String confirm;
        public String description;
        public String confirmTextColor;

        /**
         * Copies each key with opt accessors, so an absent key gives an empty string instead of an
         * exception; the five display texts go through getString because they are nested localized
         * objects.
         */
        public static UpdateInfo create(@NonNull JSONObject configInfo) {
            UpdateInfo info = new UpdateInfo();
            info.updateId = configInfo.optString("updateId");
            info.versionCode = configInfo.optString("versionCode");
            info.versionName = configInfo.optString("versionName");
            info.packageName = configInfo.optString("packageName");
            info.installMode = configInfo.optString("installMode");
            // A missing or non-numeric weight becomes 0.
            info.weight = configInfo.optInt("weight");
            info.gpLink = configInfo.optString("gpLink");
            info.iconUrl = configInfo.optString("iconUrl");
            info.coverUrl = configInfo.optString("coverUrl");
            info.imageUrl = configInfo.optString("imageUrl");
            info.videoUrl = configInfo.optString("videoUrl");
            info.title = getString(configInfo, "title");
            info.subTitleName = getString(configInfo, "subTitleName");
            info.content = getString(configInfo, "content");
            info.confirm = getString(configInfo, "confirm");
            info.description = getString(configInfo, "description");
            info.confirmTextColor = configInfo.optString("confirmTextColor");

            return info;
        }

        /**
         * Reads the English text from a nested object such as {"title": {"strings": {"en":
         * "Update"}}}, giving "Update" for name title; if either object level is missing, or "en"
         * is absent, the result is the empty string.
         */
        public static String getString(JSONObject configInfo, String name) {
            JSONObject json = configInfo.optJSONObject(name);
            if (json != null) {
                JSONObject strings = json.optJSONObject("strings");
                if (strings != null) {
                    return strings.optString("en");
                }
            }
            return "";
        }
    }

    /**
     * Returns a bean even for JSON without configInfo, so callers must expect autoUpdateInfos to
     * be null in that case.
     */
    public static GuideConfigBean create(@NonNull JSONObject json) {
        GuideConfigBean bean = new GuideConfigBean();
        // Stored before any parsing, so toBytes returns the whole input, including keys this class
        // ignores.
        bean.content = json.toString();
        bean.file_ver = json.optString("file_ver");
        bean.segment_id = json.optString("segment_id");

        JSONObject configInfo = json.optJSONObject("configInfo");
        if (configInfo == null) {
            return bean;
        }

        JSONArray autoUpdateInfoJsonArr = configInfo.optJSONArray("autoUpdateInfos");
        // A missing or empty array leaves autoUpdateInfos null rather than an empty list.
        if (autoUpdateInfoJsonArr == null || autoUpdateInfoJsonArr.length() <= 0) {
            return bean;
        }

        bean.autoUpdateInfos = new ArrayList<>();
        for (int i = 0; i < autoUpdateInfoJsonArr.length(); i++) {
            JSONObject infoJson = autoUpdateInfoJsonArr.optJSONObject(i);
            // Non-object array entries are skipped, so the list can be shorter than the array: for
            // [{...}, 5, {...}] it holds two entries.
            if (infoJson != null) {
                bean.autoUpdateInfos.add(UpdateInfo.create(infoJson));
            }
        }

        return bean;
    }

    @Override
    public byte[] toBytes() {
        return content.getBytes();
    }
}
