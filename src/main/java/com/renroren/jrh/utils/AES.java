/*
 * Encrypts bytes with AES/CBC/PKCS5Padding under a key built from a fixed UTF-8 string constant.
 * Each encryption uses a fresh 16-byte random IV, puts it in front of the ciphertext and
 * Base64-encodes the result without line breaks. decrypt splits the IV back off. Both methods turn
 * any exception into an empty string, so a caller cannot tell a failure from empty plaintext.
 */
package com.renroren.jrh.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存登录密码用的 AES 加解密，密文为 Base64(IV + 加密数据)
 */
public class AES {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "renroren.jrh.key".getBytes(StandardCharsets.UTF_8);
    private static final int IV_LENGTH = 16;

    public String encrypt(byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on each call means the same input gives different text every time, so two
            // ciphertexts cannot be compared to test for equal input.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // Layout is IV then ciphertext. For example, a 6-byte input pads to one 16-byte block,
            // giving 32 bytes before Base64.
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public String decrypt(String text) {
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // If the decoded input is shorter than 16 bytes, the IV spec throws. The catch then
            // returns an empty string.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
