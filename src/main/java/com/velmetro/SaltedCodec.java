/*
 * Hides stored data: store names and keys become salted hex hashes, and values are encrypted and
 * then Base64-encoded, with decodeValue undoing encodeValue. One init key is used both as the salt
 * and as the cipher key. A null or empty key leaves both fields null, so every method returns its
 * input unchanged.
 */
package com.velmetro;

import android.text.TextUtils;
import android.util.Base64;

public class SaltedCodec implements StoreCodec {

    private String salt = null;

    private String cipherKey = null;

    public SaltedCodec(String initKey){
        if ( TextUtils.isEmpty( initKey ) ) {
            return;
        }
        salt = initKey;
        cipherKey = initKey;
    }

    @Override
    public String prefsName(String prefsName) {
        if ( salt != null ) {
            String hash = Md5Utils.md5Hex( prefsName + salt );
            if ( hash != null ) {
                return hash;
            }
        }
        return prefsName;
    }

    @Override
    public String encodeKey(String key) {
        if ( salt != null ) {
            // Hashing is one way, so a stored entry can only be found again by passing the same
            // key through encodeKey with the same salt. A null hash falls back to the plain key.
            String hash = Md5Utils.md5Hex( key + salt );
            if ( hash != null ) {
                return hash;
            }
        }
        return key;
    }

    @Override
    public String encodeValue(String value) {
        if ( cipherKey != null  && value != null ) {
            String encrypted = null;
            try {
                byte[] source = value.getBytes();
                // The cipher key bytes come from Md5Utils.md5Bytes(cipherKey). If any step throws,
                // encrypted stays null and the plaintext is returned.
                final byte[] sourceEncrypted = AesCipher.encrypt(source, Md5Utils.md5Bytes(cipherKey));
                // Base64.DEFAULT inserts line breaks into long output, and decodeValue decodes
                // with the same flag.
                encrypted = new String(Base64.encode(sourceEncrypted, Base64.DEFAULT), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ( encrypted != null ) {
                return encrypted;
            }
        }
        return value;
    }

    @Override
    public String decodeValue(String value) {
        if ( cipherKey != null  && value != null ) {
            String original = null;
            try {
                byte[] decodedStoreValue = Base64.decode(value.getBytes(), Base64.DEFAULT);
                // If decoding or decryption throws, the input is returned as is, so values written
                // while no key was set still read back unchanged.
                final byte[] sourceUncrypted = AesCipher.decrypt(decodedStoreValue, Md5Utils.md5Bytes(cipherKey));
                original = new String(sourceUncrypted, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ( original != null ) {
                return original;
            }
        }
        return value;
    }

}
