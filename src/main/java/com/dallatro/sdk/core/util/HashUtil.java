package com.dallatro.sdk.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * SHA-256 of the text's UTF-8 bytes, as lowercase hex.
     */
    public static String hash(String text) {
        return digest("SHA-256", text);
    }

    /**
     * MD5 and SHA-256 are required on every Java platform, so a missing algorithm is a broken
     * runtime rather than a case to handle.
     */
    static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm)
                    .digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Two hex digits per byte: 64 for SHA-256, 32 for MD5.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
