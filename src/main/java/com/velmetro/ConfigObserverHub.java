/*
 * Singleton list of observers that locks on the list itself for each change. The observer
 * interface declares no methods, and the code here only adds and removes entries.
 */
package com.velmetro;

import java.util.ArrayList;

public class ConfigObserverHub {
    private volatile static ConfigObserverHub instance;
    private ArrayList<ConfigObserver> observers = new ArrayList<>();

    public interface ConfigObserver {
    }

    private ConfigObserverHub() {

    }

    public static ConfigObserverHub getInstance() {
        if (instance == null) {
            synchronized (ConfigObserverHub.class) {
                if (instance == null) {
                    instance = new ConfigObserverHub();
                }
            }
        }
        return instance;
    }

    public void addObserver(ConfigObserver observer) {
        synchronized (this.observers) {
            this.observers.add(observer);
        }
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a duplicate add would leave one copy
     * behind.
     */
    public void removeObserver(ConfigObserver observer) {
        synchronized (this.observers) {
            this.observers.remove(observer);
        }
    }
}
