/*
 * Static helpers for a two-layer scheme: randKey draws a key from a shared SecureRandom, and
 * aesEncrypt turns text into Base64 cipher text under that key. encryptByPublicKey encrypts raw
 * bytes with an RSA key given in Base64 X.509 form, such as the one get_publickey returns. The
 * random source is the only state kept between calls.
 */
package com.hp.hpwork.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request encryption: hpdata is AES-encrypted with a fresh random key, and the key itself is
 * encrypted with the manager's RSA public key (hpinit). Both go out as Base64.
 */
public class coder {
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvKHcjFpx+0mtmrRtMkIrnmejZKYr/jiZA2BWekc+vikR2JbgsfUAXd30RxsI4fpomGNfsukQ4ZrbtcZrXSfF+fKwlgiRl1oppiBe9tFkLwK8brrO3BaRerBgCWCorB9kBdbUNmvTDXnjetUFiegXuY1tsCDKuDHzHN3Z9aQar5ghVfbMZ5lK3eW6X8zGCRBcFML2H6FeXCxxomkxWV1HxzChRtnTrIs3tM/R2+yQ6zZ2aez6bnDKTxF/wwnOfqmB6Qrejt6su/wBg1zQ92nFMKbIlVaMh3HZ3zJH0OlR6vV9HEJ34SqoQtnuJFeLjDZ84XjHkzj5L/B45/gGqMCK2QIDAQAB";
    /**
     * 62 letters and digits, each one byte in UTF-8, so 16 draws make a 16-byte key, which AES
     * takes as a 128-bit key.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String get_publickey() {
        return PUBLIC_KEY;
    }

    /**
     * A new 16-character AES key each call.
     */
    public static String randKey() {
        StringBuilder key = new StringBuilder();
        // Each position is drawn on its own, so a key may repeat characters.
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    public static String aesEncrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return encryptBASE64(cipher.doFinal(text.getBytes("UTF-8")));
    }

    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        // RSA with PKCS1 padding accepts only inputs well under the key's byte size, which a
        // 16-byte AES key meets.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static String encryptBASE64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
