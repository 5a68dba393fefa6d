/*
 * Obscures text by XOR with a fixed decimal seed. encrypt turns the text's bytes into a
 * BigInteger, XORs it with SEED and returns lowercase hex. decrypt parses that hex, XORs it with
 * the same seed and rebuilds the bytes. Because XOR undoes itself, the two round-trip: "A" is byte
 * 65, encrypt gives the hex of 65 XOR SEED, and decrypt XORs it back to 65 and returns "A".
 */
package com.dortanor.jianghu.utils;

import java.math.BigInteger;

public class EncryptionUtils {
    private static final String SEED = "0933910847463829232312312";

    private static final int RADIX = 16;

    /**
     * 加密
     * @param plainText 需要加密的明文数据
     * @return 加过密的密文
     */
    public static final String encrypt(String plainText) {
        String result ;
        // 如果明文为空，则不使用加密
        if (plainText == null) {
            result = "";
        } else if (plainText.length() == 0) {
            result = "";
        } else {
            // getBytes here and new String in decrypt both use the platform default charset, so
            // both ends must share it.
            BigInteger bi_passwd = new BigInteger(plainText.getBytes());
            BigInteger bi_r0 = new BigInteger(SEED);
            // 先把数据使用一个混淆因子做异或加密
            BigInteger bi_r1 = bi_r0.xor(bi_passwd);
            result = bi_r1.toString(RADIX);
            // 然后把加密后的结果转为十六进制字符串返回。
        }
        return result;
    }

    /**
     * 解密
     * @param encryptedStr
     *            需要解密的密文数据
     * @return 解密后的明文数据
     */
    public static final String decrypt(String encryptedStr) {
        String result ;
        if (encryptedStr == null) {
            result = "";
        } else if (encryptedStr.length() == 0) {// 如果传入的字符串为空，马上返回空字符串
            result = "";
        } else {
            BigInteger bi_confuse = new BigInteger(SEED);
            // 包含解码后的字符串对象。
            result = "";
            try {
                BigInteger bi_r1 = new BigInteger(encryptedStr, RADIX);
                // 原始的字符串以BigInteger类型表示。
                BigInteger bi_r0 = bi_r1.xor(bi_confuse);
                 /* 原始的字符串表示为混淆的字符串和混淆因子执行异或运行
                    */
                result = new String(bi_r0.toByteArray());
                // 将运算结果的byte[]还原成String类型。
            } catch (Exception e) {
                // 密文格式无效时返回空字符串
            }
        }
        return result;
    }
}
