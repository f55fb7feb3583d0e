/*
 * Encrypts a string's UTF-8 bytes under an RSA public key given as Base64 X.509 data and returns
 * single-line Base64, building a new key and cipher on each call.
 */
package com.ixlalor.tv.library.account.retrofit.security.rsa;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) with a Base64 X.509 public key; the result is Base64 text.
 */
public class RsaEncryptor {
    public static String encrypt(String plain, String base64X509PublicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64X509PublicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // With PKCS#1 v1.5 padding the input may be at most the key size minus 11 bytes, e.g.
            // 256 - 11 = 245 bytes for a 2048-bit key; longer text makes doFinal throw.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
