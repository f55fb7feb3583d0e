package com.ixlalor.tv.library.account.crypto;

import android.content.Context;

import com.ixlalor.tv.library.account.device.DeviceInfoUtil;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto-related utility class.
 *
 * The mechanism of data protection
 * ================================
 * Data is encrypted using AES-128 in CBC mode.
 * The key is built from the CRC64 of the hashed Android id and the CRC64 of a fixed seed.
 * The randomly generated IV is prepended in hex to the encrypted data.
 */
public class CryptoUtil {
    private static final String KEY_SEED = "KEY_SEED_PLACEHOLDER";

    /**
     * Returns a lower-case SHA-256 hex string.
     */
    public static String sha256Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] data = md.digest(input.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                String hex = Integer.toHexString(0xFF & data[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a lower-case SHA-1 hex string.
     */
    public static String sha1Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] data = md.digest(input.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                String hex = Integer.toHexString(0xFF & data[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Encrypts the plaintext string using AES-128 in CBC mode.
     */
    public static String encrypt(Context context, String text) {
        byte[] key = deriveKey(context);

        try {
            SecureRandom random = new SecureRandom();
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = new byte[cipher.getBlockSize()];
            random.nextBytes(iv);

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

            byte[] encrypted = cipher.doFinal(text.getBytes());
            return bytesToHex(iv) + bytesToHex(encrypted);
        } catch (Exception ex) {
            System.out.print("error:" + ex.getMessage());
            return null;
        }
    }

    /**
     * Decrypts the AES-128 CBC ciphertext string.
     */
    public static String decrypt(Context context, String text) {
        byte[] key = deriveKey(context);

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            String ivString = text.substring(0, 32);
            String encrypted = text.substring(32);

            IvParameterSpec ivSpec = new IvParameterSpec(hexToBytes(ivString));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(hexToBytes(encrypted));
            return new String(decrypted);
        } catch (Exception ex) {
            System.out.print("error" + ex.getMessage());
            return null;
        }
    }

    /**
     * Returns a CRC32 in hex of a byte array.
     */
    public static String crc32Hex(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        return Long.toHexString(crc32.getValue());
    }

    /**
     * Returns a CRC64 checksum of a byte array.
     */
    public static byte[] crc64Bytes(byte[] data, int dataLen) {
        Crc64 crc64 = new Crc64(data, dataLen);
        return crc64.toBytes();
    }

    /**
     * Converts hex to bytes.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Converts bytes to hex.
     */
    public static String bytesToHex(byte[] data) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(0xFF & data[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Encodes the string with a randomized algorithm.
     */
    public static String encodeRandomized(char[] source) {
        return RandomBase62Codec.encodeRandomized(source);
    }

    /**
     * Decodes the string with a randomized algorithm.
     */
    public static String decodeRandomized(char[] source) {
        return RandomBase62Codec.decodeRandomized(source);
    }

    /**
     * Returns a 128-bit AES key.
     * CRC64(Android ID) + CRC64(KEY_SEED)[0:16]
     */
    private static byte[] deriveKey(Context context) {
        String androidId = DeviceInfoUtil.getAndroidId(context);
        byte[] partA = crc64Bytes(androidId.getBytes(), androidId.length());

        byte[] partB = crc64Bytes(KEY_SEED.getBytes(), 16);

        byte[] newArray = new byte[partA.length + partB.length];
        for (int i = 0; i < newArray.length; i++) {
            newArray[i] = i < partA.length ? partA[i] : partB[i - partA.length];
        }
        return newArray;
    }
}
