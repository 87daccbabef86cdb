/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. Each call builds a
 * fresh Cipher from the given key and IV, so calls share no state. The two-argument overloads pass
 * ZERO_IV to the three-argument ones. A decrypt only recovers the data when it uses the same key
 * and IV as the encrypt.
 */
package com.velmetro;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Sixteen bytes, the AES block size that a CBC IV must match.
     */
    public static final byte[] ZERO_IV = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public static byte[] encrypt(byte[] src, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return encrypt(src, key, ZERO_IV);
    }

    public static byte[] encrypt(byte[] src, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // The key length picks the AES variant: 16, 24 or 32 bytes; any other length makes init
        // throw InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        // Output is padded up to whole 16-byte blocks, so 20 input bytes give 32 bytes of
        // ciphertext and 16 give 32.
        return cipher.doFinal(src);
    }

    public static byte[] decrypt(byte[] src, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return decrypt(src, key, ZERO_IV);
    }

    public static byte[] decrypt(byte[] src, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        // Ciphertext whose length is not a multiple of 16 throws IllegalBlockSizeException, and
        // padding that does not check out throws BadPaddingException.
        return cipher.doFinal(src);
    }
}
