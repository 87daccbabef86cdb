/*
 * Transform that EncryptedPrefs applies to file names, keys and values; decodeValue has to undo
 * encodeValue for stored values to read back.
 */
package com.velmetro;

public interface StoreCodec {
    String prefsName(String prefs);
    String encodeKey(String key);
    String encodeValue(String value);
    String decodeValue(String value);
}
