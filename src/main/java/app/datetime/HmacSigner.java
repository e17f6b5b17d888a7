/*
 * Produces Base64 HMAC-SHA1 signatures. One is over a value joined with its key. The other is over
 * request fields joined in a fixed order, keyed by a secret that CryptoUtils decrypts first.
 * getInstance creates one shared instance on first use, and the methods keep no state between
 * calls.
 */
package app.datetime;

import android.util.Base64;

import app.core.common.AppConfig;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    public static HmacSigner instance;

    public static HmacSigner getInstance() {
        if (instance == null) {
            instance = new HmacSigner();
        }
        return instance;
    }

    public String hmacSha1(String value, String key) {
        // The key is appended to the message before signing, so value "a" with key "k" signs "ak"
        // under key "k".
        value = value + key;
        try {
            // Get an hmac_sha1 key from the raw key bytes
            byte[] keyBytes = key.getBytes();

            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

            // Get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            byte[] valueBytes = value.getBytes();

            // Compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(valueBytes);

            String signature64 = Base64.encodeToString(rawHmac, Base64.NO_WRAP);

            return signature64;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (InvalidKeyException e) {
            return null;
        }
    }

    public String signRequest(String method, String version, String time,
                              String device, String category, String item, String service,
                              String type, String deviceCategory) {

        // decryptWithSecret returns null on failure. key.getBytes then throws
        // NullPointerException, which is not caught below.
        String key = CryptoUtils.decryptWithSecret(AppConfig.SIGNATURE_KEY);

        // Fields are joined with no separator in exactly this order, so the receiver must join
        // them the same way. A null field becomes the text "null".
        String message = method + version + time + device + category + item + service + type + deviceCategory;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] msgBytes = message.getBytes();

            byte[] rawHmac = mac.doFinal(msgBytes);

            String signature64 = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
            return signature64;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (InvalidKeyException e) {
            return null;
        }
    }
}
