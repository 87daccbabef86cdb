/*
 * Holds one ad configuration as Gson maps it from JSON: a version, a segment id, a refresh
 * interval in seconds, the list of ad platforms with their app ids, and slots whose sequence flows
 * pair a platform name with an ad unit id. isValid walks the whole tree, calling each DspInfo,
 * SlotInfo and SequenceFlowItem validate in turn and stopping at the first failure, which it logs
 * with the failing index. getSlot and getAdUnitIds search the same lists, and toString and toBytes
 * write the bean back out as JSON.
 */
package com.velmetro;

import android.text.TextUtils;

import com.rendalia.ll.LocalLog;
import com.rendalia.ll.LocalLogTag;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.melvono.base.DspType;

@LocalLogTag("AdConfigBean")
public class AdConfigBean implements ConfigData, Serializable {

    @SerializedName("version")
    private String version;

    @SerializedName("segment_id")
    private String segmentId;

    @SerializedName("update_interval")
    private int updateInterval;

    @SerializedName("dsp_info")
    private ArrayList<DspInfo> dspInfoList;

    @SerializedName("slot_list")
    private ArrayList<SlotInfo> slotList;


    /**
     * These defaults stay for any field the JSON leaves out when Gson builds the bean through this
     * constructor; 3 * 60 * 60 is 10800 seconds, which getUpdateIntervalMillis turns into
     * 10,800,000 ms.
     */
    public AdConfigBean() {
        version = "0";
        segmentId = "0";
        updateInterval = 3 * 60 * 60;
        dspInfoList = new ArrayList<>();
        slotList = new ArrayList<>();
    }

    @Override
    public String toString() {
        // Serializes every field under its SerializedName key, so the output uses the same JSON
        // names the bean is parsed from.
        return new Gson().toJson(this);
    }

    @Override
    public byte[] toBytes() {
        // getBytes is called with no charset, so the JSON text is encoded with the platform
        // default charset.
        return  toString().getBytes();
    }

    public String getVersion() {
        return version;
    }

    public String getSegmentId() {
        return segmentId;
    }

    /**
     * The multiplication is done in int before widening to long; isValid caps the interval at
     * 86400 seconds, giving at most 86,400,000 ms, which fits in an int.
     */
    protected long getUpdateIntervalMillis() {
        return updateInterval * 1000;
    }

    public List<DspInfo> getDspInfoList() {
        return dspInfoList;
    }

    public List<SlotInfo> getSlotList() {
        return slotList;
    }

    /**
     * Returns the first slot whose id equals slotID and skips null slots and null ids; a null
     * slotID or no match gives null.
     */
    public SlotInfo getSlot(String slotID) {
        for (SlotInfo slot : slotList) {
            if (slot != null && slot.getSlotId() != null && slot.getSlotId().equals(slotID)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Collects ad unit ids from every slot's sequence flow whose dsp name equals type.toString(),
     * in slot order and then flow order; duplicates are kept, so two slots listing the same
     * platform give two ids, and no match gives an empty list.
     */
    public List<String> getAdUnitIds(DspType type) {
        List<String> ids = new ArrayList<>();
        String name = type.toString();
        for (SlotInfo slot : getSlotList()) {
            for (SequenceFlowItem item : slot.getSequenceFlow()) {
                if (name.equals(item.getDspName())) {
                    ids.add(item.getAdUnitId());
                }
            }
        }
        return ids;
    }


    /**
     * Checks run in a fixed order, and the first failure logs a warning and returns false; the
     * interval must lie in 60..86400 seconds, so 59 and 86401 are rejected while 60 and 86400
     * pass.
     */
    protected boolean isValid() {
        // check version
        if (TextUtils.isEmpty(version)) {
            LocalLog.w("cfg_tag is empty");
            return false;
        }

        // check updateInterval
        if (updateInterval < 60) {
            LocalLog.w("update_interval is too small");
            return false;
        }

        if (updateInterval > 24 * 60 * 60) {
            LocalLog.w("update_interval is too large");
            return false;
        }

        // check dsp info
        if (dspInfoList == null || dspInfoList.isEmpty()) {
            LocalLog.w("dsp_info is invalid");
            return false;
        }

        if (slotList == null || slotList.isEmpty()) {
            LocalLog.w("slot_list is invalid");
            return false;
        }

        // Platforms are checked before slots, so a bad dsp_info entry is the one reported even
        // when a slot is also broken.
        for (int i = 0; i < dspInfoList.size(); i++) {
            DspInfo dspInfo = dspInfoList.get(i);
            if (dspInfo == null) {
                LocalLog.w("dsp_info[%d] is null", i);
                return false;
            }

            if (!dspInfo.validate(i)) {
                return false;
            }
        }

        for (int i = 0; i < slotList.size(); i++) {
            SlotInfo slotInfo = slotList.get(i);
            if (slotInfo == null) {
                LocalLog.w("slot_list[%d] is null", i);
                return false;
            }

            if (!slotInfo.validate(i)) {
                return false;
            }
        }

        return true;
    }


    @LocalLogTag("SlotInfo")
    public class SlotInfo implements Serializable {

        @SerializedName("slot_id")
        private String slotId;

        @SerializedName("slot_name")
        private String slotName;

        @SerializedName("open_status")
        private boolean openStatus;

        @SerializedName("sequence_flow")
        private ArrayList<SequenceFlowItem> sequenceFlow;

        public String getSlotId() {
            return slotId;
        }

        public String getSlotName() {
            return slotName;
        }

        public List<SequenceFlowItem> getSequenceFlow() {
            return sequenceFlow;
        }

        public boolean isOpen() {
            return openStatus;
        }

        /**
         * Needs a non-empty slot id and name and a non-null flow; an empty flow list passes
         * because the loop then has nothing to check.
         */
        protected boolean validate(int slotIndex) {

            if (TextUtils.isEmpty(slotId)) {
                LocalLog.w("slot_list[%d].slot_id is empty", slotIndex);
                return false;
            }

            if (TextUtils.isEmpty(slotName)) {
                LocalLog.w("slot_list[%d].slot_name is empty", slotIndex);
                return false;
            }

            if (this.sequenceFlow == null) {
                LocalLog.w("slot_list[%d].sequence_flow is null", slotIndex);
                return false;
            }

            for (int j = 0; j < this.sequenceFlow.size(); j++) {
                SequenceFlowItem item = this.sequenceFlow.get(j);
                if (item == null) {
                    LocalLog.w("slot_list[%d].sequence_flow[%d] is invalid", slotIndex, j);
                    return false;
                }
                if (!item.validate(slotIndex, j)) {
                    return false;
                }
            }

            return true;
        }
    }

    @LocalLogTag("DspEngine")
    public class SequenceFlowItem implements Serializable {
        @SerializedName("dsp_name")
        private String dspName;

        @SerializedName("ad_unit_id")
        private String adUnitId;


        public String getDspName() {
            return dspName;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        /**
         * Both the platform name and the ad unit id must be non-empty; the warning calls the unit
         * id "key".
         */
        protected boolean validate(int slotIndex, int position) {
            // check dspName
            if (TextUtils.isEmpty(this.dspName)) {
                LocalLog.w("slot_list[%d].sequence_flow[%d].dsp_name is empty", slotIndex, position);
                return false;
            }
            if (TextUtils.isEmpty(this.adUnitId)) {
                LocalLog.w("slot_list[%d].sequence_flow[%d].key is empty", slotIndex, position);
                return false;
            }

            return true;
        }

    }

    @LocalLogTag("DspInfo")
    public class DspInfo implements Serializable {

        @SerializedName("name")
        private String name;

        @SerializedName("appid")
        private String appId;


        public String getName() {
            return name;
        }

        public String getAppId() {
            return appId;
        }

        /**
         * A platform entry needs a non-empty name and a non-empty app id, checked in that order.
         */
        protected boolean validate(int index) {
            // check name
            if (TextUtils.isEmpty(this.name)) {
                LocalLog.w("dsp_info[%d].name is empty", index);
                return false;
            }

            // check appid
            if (TextUtils.isEmpty(this.appId)) {
                LocalLog.w("dsp_info[%d].appid is empty", index);
                return false;
            }

            return true;
        }
    }
}
