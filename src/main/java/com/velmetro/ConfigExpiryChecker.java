/*
 * Records when a config was last refreshed as a timestamp in encrypted prefs, and reports it stale
 * once more than expireMillis has passed. markUpdated writes the time that isExpired reads.
 */
package com.velmetro;

import android.content.Context;

public class ConfigExpiryChecker {
    EncryptedPrefs prefs;
    String key;
    long expireMillis;

    public ConfigExpiryChecker(Context context, String prefName, String key, long expireMillis) {
        prefs = new EncryptedPrefs(context, prefName, new SaltedCodec("W2v4xI1L8dlM10O5"));
        this.key = key;
        this.expireMillis = expireMillis;
    }

    public boolean isExpired() {
        // With no saved time the default 0 is used, so elapsed equals the current epoch millis and
        // the first check reports expired.
        long savedTime = prefs.getLong(key, 0);
        long elapsed = System.currentTimeMillis() - savedTime;
        return (elapsed > this.expireMillis);
    }

    public void markUpdated() {
        long saved = System.currentTimeMillis();
        EncryptedPrefs.Editor editor = prefs.edit();
        editor.putLong(key, saved);
        editor.apply();
    }
}
