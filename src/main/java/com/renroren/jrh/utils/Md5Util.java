/*
 * Computes a file's MD5 by streaming it in 8 KB blocks and returns it as lowercase hex.
 */
package com.renroren.jrh.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 文件内容的 MD5（十六进制），读取失败时为空串
     */
    public static String md5sum(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two digits per byte keeps leading zeros, so a successful result is 32
                // characters. For example, byte 0x0a becomes "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
