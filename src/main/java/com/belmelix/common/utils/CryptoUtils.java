package com.belmelix.common.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * AES/CBC/PKCS5Padding with the key's UTF-8 bytes (16 of them). The IV's bytes are cut or
     * padded with zeros to 16, so a 15-character or an empty IV works too. Returns Base64 on one
     * line.
     */
    public static String encrypt(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(iv.getBytes(UTF8), 16)));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * "key.message.signature": the message in Base64 (readable by the receiver) and the
     * HMAC-SHA256 of "key.message" under the secret, in Base64. The receiver looks the secret up by
     * the key.
     */
    public static String sign(String msg, String key, String secret) {
        try {
            String signed = key + "." + Base64.encodeToString(msg.getBytes(UTF8), Base64.NO_WRAP);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(UTF8), "HmacSHA256"));
            return signed + "." + Base64.encodeToString(mac.doFinal(signed.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
