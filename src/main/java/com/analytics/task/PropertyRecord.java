/*
 * Holds a map of user property names to values; the setter stores the given map itself, uncopied.
 */
package com.analytics.task;

import java.util.Map;

/**
 * User properties, sent by AnalyticsSdk.setProperty.
 */
public class PropertyRecord {
    private Map<String, String> properties;

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
