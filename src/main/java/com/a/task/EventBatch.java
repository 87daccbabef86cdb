package com.a.task;

import com.analytics.task.PropertyRecord;

import java.util.List;

/**
 * Upload body of /nw/nx: a header and the stored events (and properties).
 */
public class EventBatch {
    public RequestHeader header;
    public List<EventRecord> events;
    /**
     * Properties go in the same upload as events, since both are rows of the event table.
     */
    public List<PropertyRecord> properties;

    public void setHeader(RequestHeader header) {
        this.header = header;
    }
}
