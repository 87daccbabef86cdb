/*
 * Wraps SharedPreferences so that the file name and every key and value pass through a StoreCodec.
 * Keys are encoded on both read and write; values are encoded when put and decoded when read.
 * Longs are stored as encoded decimal strings, so getLong reads what putLong wrote. A failed read
 * gives back the caller's default.
 */
package com.velmetro;

import android.content.Context;
import android.content.SharedPreferences;

public class EncryptedPrefs {
    private Context context;
    private String name;
    private StoreCodec codec;
    private SharedPreferences prefs;

    public EncryptedPrefs(Context context, String prefsName, StoreCodec theCodec) {
        this.context = context;
        this.name = prefsName;
        this.codec = theCodec;
        // The codec maps the given name to the actual prefs file name, so the same name with
        // another codec opens another file.
        prefs = this.context.getSharedPreferences(this.codec.prefsName(prefsName), Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        String value = defaultValue;
        if (contains(key)) {
            try {
                // The empty fallback is never used here because contains already passed; a decode
                // that throws or returns null keeps the default.
                String decoded = codec.decodeValue(prefs.getString(codec.encodeKey(key), ""));
                if (decoded != null) {
                    value = decoded;
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return value;
    }

    public long getLong(String key, long defaultValue) {
        long value = defaultValue;
        if (contains(key)) {
            try {
                // For example, putLong(k, 42) stores encodeValue("42"), and this line decodes it
                // back to "42" and parses 42; text that is not numeric throws
                // NumberFormatException and the default is returned.
                String decoded = codec.decodeValue(prefs.getString(codec.encodeKey(key), ""));
                if (decoded != null) {
                    value = Long.parseLong(decoded);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return value;
    }

    public boolean contains(String key) {
        boolean ret = false;
        try {
            // An exception from encodeKey counts as the key being absent.
            ret = prefs.contains(codec.encodeKey(key));
        } catch (Exception e) {
            // ignore
        }

        return ret;
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    /**
     * An inner class, so it uses the outer codec; nothing is written until apply, which commits in
     * the background as SharedPreferences.Editor.apply does.
     */
    public class Editor {
        private SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putString(String key, String value) {
            editor.putString(codec.encodeKey(key), codec.encodeValue(value));
            return this;
        }

        public Editor putLong(String key, long value) {
            editor.putString(codec.encodeKey(key), codec.encodeValue(Long.toString(value)));
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
