package com.analytics.task;

/**
 * An EventRecord (as JSON) that stands for count occurrences.
 */
public class CountableEvent {
    public String eventJson;
    /**
     * How many occurrences eventJson stands for.
     */
    public int count;
}
