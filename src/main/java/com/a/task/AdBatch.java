package com.a.task;

import java.util.List;

/**
 * Upload body of /nw/ad: the stored ad events.
 */
public class AdBatch {
    /**
     * Rows read from the ad table; the JSON field name ads is part of the upload body.
     */
    public List<EventRecord> ads;
}
