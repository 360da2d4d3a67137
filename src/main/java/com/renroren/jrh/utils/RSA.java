/*
 * Wraps RSA key-pair generation and RSA/ECB/PKCS1Padding encryption and decryption with a Base64
 * X.509 public key. Both cipher methods load the key through loadPublicKey. They log any failure
 * and return null instead of throwing, while loadPublicKey itself throws.
 */
package com.renroren.jrh.utils;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {

    private static String TAG = RSA.class.getSimpleName();
    private static String RSA = "RSA";
    private static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static KeyPair generateRSAKeyPair() {
        // Uses a 1024-bit modulus when no length is given.
        return generateRSAKeyPair(1024);
    }

    public static KeyPair generateRSAKeyPair(int length) {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(RSA);
            kpg.initialize(length);
            return kpg.genKeyPair();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.toString());
        }
        // Reached only when no provider offers RSA; an invalid length throws from initialize and
        // is not caught here.
        return null;
    }

    public static byte[] encryptData(byte[] data, String key) {
        byte[] result = null;
        try {
            PublicKey publicKey = loadPublicKey(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // With PKCS1 padding, input longer than the key size in bytes minus 11 makes doFinal
            // throw, which is caught and yields null; for example a 1024-bit key accepts at most
            // 128 - 11 = 117 bytes.
            result = cipher.doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;

    }

    public static byte[] decryptData(byte[] encypedData, String key) {
        byte[] result = null;
        try {
            PublicKey publicKey = loadPublicKey(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Decrypts with the public key, so it only reverses data processed with the matching
            // private key.
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            result = cipher.doFinal(encypedData);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    public static PublicKey loadPublicKey(String pubkey_str_base64) throws Exception {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            // The string must be Base64 of an X.509 SubjectPublicKeyInfo encoding; bad key bytes
            // raise InvalidKeySpecException, which passes through uncaught here.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(pubkey_str_base64, Base64.DEFAULT));
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            // Missing-algorithm and null-input failures are rethrown as a plain Exception with a
            // fixed message.
            throw new Exception("无此算法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }
}
