package com.renroren.jrh.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class RSATest {

    @Test
    public void encryptsAndDecryptsWithTheBase64PublicKey() throws Exception {
        KeyPair pair = RSA.generateRSAKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        byte[] data = "13800000000".getBytes(StandardCharsets.UTF_8);

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(data, cipher.doFinal(RSA.encryptData(data, publicKey)));

        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        assertArrayEquals(data, RSA.decryptData(cipher.doFinal(data), publicKey));

        assertNull(RSA.encryptData(data, "not a key"));
    }
}
