/*
 * Delegates to the utils MD5 helper, so both produce the same hash for the same text.
 */
package com.dortanor.jianghu.c2sever;

/**
 * Password hash sent as u.password, compared with the password the server returns at login.
 */
public class MD5EncodeUtil {

    public static String encodePassword(String plain) {
        return com.dortanor.jianghu.utils.MD5EncodeUtil.md5(plain);
    }
}
