/*
 * Encrypts and decrypts strings, with cipher() building a fresh AES setup from the key text on
 * each call. Neither method keeps state, and both turn every failure into null, so callers see
 * null alike for bad input, a bad key or corrupt cipher text.
 */
package com.privenex.parent.utils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helper for the JSON payloads sent to the server (the "data" parameter) and the socket lines.
 * AES/CBC/PKCS5Padding; the 16-byte key is the key text's UTF-8 bytes (zero-padded or cut to 16),
 * the IV is the same 16 bytes reversed. The cipher text travels as one Base64 line (no breaks).
 * Only java.* / javax.crypto, so the backend stand-in runs it in a plain JVM as well.
 */
public class AESHelper {

    /**
     * PKCS5 padding rounds every plaintext up to whole 16-byte blocks; for example, 20 UTF-8 bytes
     * encrypt to 32 bytes, which Base64 writes as 44 characters.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String KEY = "PrivenexParent16";

    /** The shared key of app and server. */
    public static String getKey() {
        return KEY;
    }

    /** Encrypts text; returns one Base64 line, or null when text or key is null. */
    public static String encrypt(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Decrypts one Base64 line; null for null, blank or undecryptable input. */
    public static String decrypt(String text, String key) {
        if (text == null || key == null || text.trim().length() == 0) {
            return null;
        }
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped cipher text also decodes.
            byte[] raw = Base64.getMimeDecoder().decode(text.trim());
            return new String(cipher.doFinal(raw), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // copyOf pads with zero bytes or cuts to 16; for example, a 10-byte key gets six zero
        // bytes appended and a 20-byte key loses its last four.
        byte[] k = Arrays.copyOf(key.getBytes(UTF8), 16);
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            // With this loop, iv[0] is k[15] and iv[15] is k[0].
            iv[i] = k[15 - i];
        }
        // A new Cipher is made per call, so no Cipher instance is shared between callers or
        // threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
