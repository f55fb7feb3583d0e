/*
 * Decrypts AES-CBC data with PKCS5 padding and returns the plaintext bytes, or null when any step
 * throws. The String overload first Base64-decodes key, IV and ciphertext and then calls the byte
 * version.
 */
package com.ixlalor.tv.alexa.util;

import com.ixlalor.tv.common.Logger;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesTool {
    public static byte[] doAesCbc(String key, String iv, String data) {

        return doAesCbc(Base64.getDecoder().decode(key), Base64.getDecoder().decode(iv), Base64.getDecoder().decode(data));
    }

    public static byte[] doAesCbc(byte[] key, byte[] iv, byte[] data) {

        Logger.d("AesTool"," DO AES CBC");

        try {
            // A key that is not 16, 24 or 32 bytes long is rejected when the cipher is
            // initialised, which also ends in null.
            SecretKeySpec sks = new SecretKeySpec(key, "AES");

            byte[] tmp = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(tmp);
            // An IV shorter than 16 bytes makes this copy throw, which the catch below turns into
            // null; bytes beyond the first 16 are ignored.
            System.arraycopy(iv, 0, tmp, 0, 16);
            IvParameterSpec ivSpec = new IvParameterSpec(tmp);

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

            c.init(Cipher.DECRYPT_MODE, sks, ivSpec);

            byte[] match = c.doFinal(data);

            return match.clone();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }
}
