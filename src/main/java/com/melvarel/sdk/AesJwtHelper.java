/*
 * Decrypts Base64 AES-CBC ciphertext and builds HS256-signed JSON Web Tokens. initDecryption must
 * run first with a non-empty key and salt; until it does, or after it is called with empty input,
 * decrypt returns its argument unchanged. The AES key is the SHA-256 hash of the key string, and
 * the IV is the decoded salt. createJwt is independent of the cipher and depends only on the
 * clock, the secret and the request details it is given.
 */
package com.melvarel.sdk;

import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

class AesJwtHelper {
    /** JWT segments are Base64url without padding or line breaks. */
    private static final int JWT_BASE64_FLAGS = Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING;

    /**
     * Null until initDecryption succeeds with a non-empty key and salt; decrypt checks it to
     * choose between decrypting and passing the input through.
     */
    private Cipher cipher;

    String decrypt(String str) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        if (this.cipher != null) {
            // Input must be standard Base64, not url-safe. doFinal leaves the cipher reset to its
            // initialized state, so later calls decrypt with the same key and IV. A wrong key
            // surfaces to the caller as BadPaddingException.
            byte[] decrypted = this.cipher.doFinal(Base64.decode(str, Base64.NO_WRAP));
            SdkLog.info("SM_SDK", "AES decryption successful!");
            return new String(decrypted, "UTF-8");
        }
        SdkLog.debug("SM_SDK", "Attempting AES decryption without initializing first. The encrypted string will be returned.");
        // Without a cipher, the still-encoded input is returned as is.
        return str;
    }

    void initDecryption(String key, String salt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // An empty key or salt also clears any cipher set by an earlier call, so decrypt falls
        // back to pass-through.
        if (key == null || key.isEmpty() || salt == null || salt.isEmpty()) {
            this.cipher = null;
            SdkLog.debug("SM_SDK", "Attempting to initialize AES decryption with null or empty key or IV");
            return;
        }
        // Hashing always yields 32 bytes, so this is AES-256 whatever the length of the key
        // string.
        SecretKeySpec keySpec = new SecretKeySpec(this.deriveKey(key), "AES");
        // The salt must decode to 16 bytes, the AES block size, or init throws
        // InvalidAlgorithmParameterException.
        IvParameterSpec ivSpec = new IvParameterSpec(Base64.decode(salt, Base64.NO_WRAP));
        this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        this.cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        SdkLog.info("SM_SDK", "AES decryption correctly initialized");
    }

    long currentTime() {
        return System.currentTimeMillis();
    }

    String createJwt(String secret, String audience, String url, String method) {
        String s = "";
        // Times are in seconds. At time 1000, nbf and iat are 940 and exp is 1120, so the token is
        // valid for a 180 s window around now.
        int time = (int) (currentTime() / 1000);
        int start = time - 60;
        int end = time + 120;
        try {
            Mac mac;
            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
            GsonBuilder builder = new GsonBuilder();
            // Gson otherwise escapes characters such as '=' and '&' as unicode sequences, which
            // would change the url inside the signed payload.
            builder.disableHtmlEscaping();
            Gson encoder = builder.create();
            HashMap<String, String> header = new HashMap<>();
            HashMap<String, Serializable> payload = new HashMap<>();
            header.put("alg", "HS256");
            payload.put("iss", getSdkVersion());
            payload.put("aud", audience);
            payload.put("nbf", start);
            // iat takes the shifted start, not the current time.
            payload.put("iat", start);
            payload.put("exp", end);
            payload.put("url", url);
            payload.put("method", method);
            String headerOutput = encoder.toJson(header);
            String payloadOutput = encoder.toJson(payload);
            String headerBase64String = Base64.encodeToString(headerOutput.getBytes("UTF-8"), JWT_BASE64_FLAGS);
            String payloadBase64String = Base64.encodeToString(payloadOutput.getBytes("UTF-8"), JWT_BASE64_FLAGS);
            // The signing input is the two encoded segments joined by a dot. The HMAC is computed
            // over exactly these bytes and appended as the third segment.
            s = headerBase64String+"."+payloadBase64String;
            mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            return s+"."+Base64.encodeToString(mac.doFinal(s.getBytes("UTF-8")), JWT_BASE64_FLAGS);
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "Cannot create the Json Web Token required to communicate with the platform", e);
            return "";
        }
    }

    String getSdkVersion() {
        return "4.0.1";
    }

    byte[] deriveKey(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // US-ASCII encoding replaces characters outside it with '?', so such keys hash as if those
        // characters were '?'.
        return MessageDigest.getInstance("SHA-256").digest(str.getBytes("US-ASCII"));
    }
}
