/*
 * Hashes text with MD5 into lower-case hex, and builds the request signature by hashing the user
 * id and the saved code joined with no separator.
 */
package com.dortanor.jianghu.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helpers (pure JDK): md5 gives the lower-case 32-char hex digest of the UTF-8 bytes.
 */
public class MD5EncodeUtil {

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, which prints as
                // "ff", and %02x pads 10 to "0a"; 16 bytes give exactly 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The request signature sent as "postcode": md5(userId + code), code being the server's
     * "code" saved at login.
     */
    public static String postCode(String userId, String code) {
        return md5(userId + code);
    }
}
