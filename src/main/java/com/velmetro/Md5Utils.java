/*
 * MD5 helpers. md5Digest hashes raw bytes, md5Bytes hashes a string's UTF-8 bytes, and md5Hex
 * renders that digest as 32 lowercase hex characters. Each returns null instead of throwing when
 * hashing fails or the input is null.
 */
package com.velmetro;

import java.security.MessageDigest;

public class Md5Utils {
    public static String md5Hex(String input) {
        char[] hexChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        String result = null;
        try {
            byte[] calced = md5Digest(input.getBytes("UTF-8"));
            char[] sign = new char[calced.length * 2];
            int i = 0;
            for (byte b : calced) {
                // For byte 0xA7 (-89) the int is sign-extended, >>> 4 gives 0x0FFFFFFA, and
                // masking with 0xf leaves 10, so 'a'; the low nibble 7 gives '7'.
                sign[i++] = hexChars[(b >>> 4) & 0xf];
                sign[i++] = hexChars[b & 0xf];
            }
            result = new String(sign);
        } catch (Exception e) {}
        return result;
    }

    public static byte[] md5Bytes(String input) {
        byte[] result = null;
        try {
            result = md5Digest(input.getBytes("UTF-8"));
        } catch (Exception e) {}
        return result;
    }

    public static byte[] md5Digest(byte[] input) {
        byte[] data = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(input);
            data = md5.digest();
        } catch (Exception e) {}
        return data;
    }
}
