/*
 * Gson record for one analytics event: EventTask decodes stored JSON into it, adds a count for
 * countable events, and writes it back to JSON for storage and upload.
 */
package com.a.task;

/**
 * One analytics record, stored and uploaded as JSON; unset fields are left out.
 */
public class EventRecord {
    private String type;
    private String category;
    private String action;
    private String label;
    private String value;
    private String extra;
    private String eid;
    /**
     * Gson omits null fields by default, but timestamp, appVersion and version are primitives, so
     * they are always written, as 0 when never set.
     */
    private long timestamp;
    private int appVersion;
    private int version;
    // Set only for countable events.
    private Integer count;

    public void setType(String type) {
        this.type = type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Taking an Integer lets a null count keep the field out of the JSON, which is how plain
     * events stay without one.
     */
    public void setCount(Integer count) {
        this.count = count;
    }
}
