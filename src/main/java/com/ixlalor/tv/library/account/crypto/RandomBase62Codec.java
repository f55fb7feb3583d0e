/*
 * Scrambles and unscrambles a string of lowercase letters and digits with random padding.
 * encodeRandomized shifts each letter by its position and upper-cases about one letter in three.
 * It then appends as many random characters as the first digit's value, prepends as many as the
 * last digit in that result, and adds zero to two '=' signs. decodeRandomized strips the '='
 * signs, uses the last digit to skip the prefix and the first digit after it to drop the suffix,
 * then lowercases and unshifts the middle. Both methods write into the array passed in.
 */
package com.ixlalor.tv.library.account.crypto;

import java.util.Random;

public class RandomBase62Codec {
    private static final String TAG = RandomBase62Codec.class.getSimpleName();

    // lower case: 26
    // plus upper case: 26 * 2 = 52
    // plus digits: 26 * 2 + 10 = 62
    private static final char[] ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray();
    private static final char[] BASE64_SYMBOLS = "+/".toCharArray();

    private static char[] generateRandomChars(int count) {
        Random random = new Random(System.currentTimeMillis());
        // The first character is always upper case, so padding never starts with a digit. Later
        // characters are '+' when the draw is divisible by 61, else '/' when divisible by 47, else
        // any of the 62 letters and digits.
        if (count > 0) {
            char[] ret = new char[count];
            for (int i = 0; i < count; ++i) {
                int generated = random.nextInt(Integer.MAX_VALUE);
                if (i == 0) {
                    // ensure the first character should be non-numeric
                    ret[i] = ALPHABET[generated % 26 + 26];
                } else if (generated % 61 == 0) {
                    ret[i] = BASE64_SYMBOLS[0];
                } else if (generated % 47 == 0) {
                    ret[i] = BASE64_SYMBOLS[1];
                } else {
                    ret[i] = ALPHABET[generated % 62];
                }
            }
            return ret;
        }
        return new char[0];
    }

    private static int lastDigitValue(char[] src) {
        for (int i = src.length - 1; i >= 0; --i) {
            if (Character.isDigit(src[i])) {
                return Character.getNumericValue(src[i]);
            }
        }
        // With no digit anywhere, the prefix length is 1, in both encode and decode.
        return 1;
    }

    public static String decodeRandomized(char[] source) {
        int size = source.length;
        if('=' == source[size - 1]) {
            --size;
            if ('=' == source[size - 1]) {
                --size;
            }
        }

        int basisIndex = lastDigitValue(source);
        int index = basisIndex;
        while (!Character.isDigit(source[index]) && ++index < size) ;
        int indexBasis = Character.getNumericValue(source[index]);
        for (int i = basisIndex, cap = size - indexBasis; i < cap; ++i) {
            source[i] = Character.toLowerCase(source[i]);
        }
        // undo the position-dependent letter shift between the random prefix and suffix
        int i = basisIndex;
        do {
            char c = source[i];
            if (!Character.isDigit(c)) {
                // c in [a, z]
                index = c - 'a';
                for (int k = 0; ; ++k) {
                    // Tries k = 0, 1, ... and takes the first quotient that passes the test,
                    // mapping it back to a lowercase letter. i - basisIndex is the character's
                    // position within the original text, the same i that encode used for the
                    // shift.
                    double op = (index - (i - basisIndex) + 26 * k) / (k + 1);
                    if ((0.0 == op % 1.0) && (0.0 <= op)) {
                        source[i] = ALPHABET[(int) op];
                        break;
                    }
                }
            }
        } while (++i < size - indexBasis);
        return new String(source, basisIndex, size - basisIndex - indexBasis);
    }

    public static String encodeRandomized(char[] source) {
        char[] newAddition = new char[0];
        // Needs at least one character, since the do-while reads source[0] before any size check.
        int size = source.length;
        Random random = new Random(System.currentTimeMillis());
        int index = -1;
        int i = 0;
        do {
            char chr = source[i];
            if (index < 0) {
                if (Character.isDigit(chr)) {
                    index = Character.getNumericValue(chr);
                } else {
                    // chr in [a, z]
                    int newIndex = (chr - 'a') + (i % (26 - (chr - 'a')));
                    if (random.nextInt(Integer.MAX_VALUE) % 3 == 0) {
                        source[i] = ALPHABET[26 + newIndex];
                    } else {
                        source[i] = ALPHABET[newIndex];
                    }
                }
            } else {
                if (Character.isDigit(chr)) {
                    // Only the first digit sets the suffix length; later digits pass through
                    // unchanged.
                    continue;
                }
                // chr in [a, z]
                int newIndex = (chr - 'a') + (i % (26 - (chr - 'a')));
                if (random.nextInt(Integer.MAX_VALUE) % 3 == 0) {
                    source[i] = ALPHABET[26 + newIndex];
                } else {
                    source[i] = ALPHABET[newIndex];
                }
            }
        } while (++i < size);

        if (index > 0) {
            newAddition = generateRandomChars(index);
        }

        StringBuilder builder = new StringBuilder();
        builder.append(source);
        if (0 != newAddition.length) {
            builder.append(newAddition);
        }

        char[] coded = builder.toString().toCharArray();
        index = lastDigitValue(coded);
        char[] prepend = generateRandomChars(index);
        if (0 != prepend.length) {
            builder.insert(0, prepend);
        }

        // Adds 0, 1 or 2 '=' signs, which decode strips before anything else.
        for (int equalSigns = random.nextInt(Integer.MAX_VALUE) % 3; equalSigns > 0; --equalSigns) {
            builder.append('=');
        }
        return builder.toString();
    }
}
