/*
 * Encrypts and decrypts strings with AES-CBC and uses Base64 for the text form. The key is made by
 * hashing a passphrase with SHA-256. There are two key sources: the SECRET_KEY constant, and the
 * Base64 SHA digest of the app's first signing certificate. Each string helper uses the same fixed
 * ZERO_IV, so a value decrypts only through the helper with the same key source. The helpers
 * return null, or for encryptWithSecret throw GeneralSecurityException, instead of exposing the
 * cipher's many checked exceptions.
 */
package app.datetime;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import app.core.common.application.MainApplication;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static final String CHARSET_NAME = "UTF-8";
    /**
     * Output is padded to whole 16-byte blocks, so 5 plain bytes give 16 cipher bytes and 16 give
     * 32.
     */
    public static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding";
    public static final String DIGEST_ALGORITHM_SHA256 = "SHA-256";

    /**
     * Sixteen bytes, the AES block size, which CBC requires as the IV length.
     */
    public static final byte[] ZERO_IV =
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Key from which the AES key of encryptWithSecret and decryptWithSecret is derived.
     */
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * Encrypts data.
     */
    public static byte[] encrypt(SecretKeySpec key, byte[] iv, byte[] plain) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A new Cipher is built on each call, so no cipher state is shared between calls.
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);

        byte[] encrypted = cipher.doFinal(plain);
        return encrypted;
    }

    /**
     * Decrypts data.
     */
    public static byte[] decrypt(SecretKeySpec key, byte[] iv, byte[] encrypted) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, key, ivParams);

        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * SHA-256 yields 32 bytes, so the key is AES-256 whatever the length of the input string. A
     * null string makes getBytes throw NullPointerException.
     */
    public static SecretKeySpec deriveKey(String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM_SHA256);
        byte[] keyBytes = key.getBytes(CHARSET_NAME);
        digest.update(keyBytes, 0, keyBytes.length);
        SecretKeySpec secret = new SecretKeySpec(digest.digest(), "AES");
        return secret;
    }

    public static String encryptWithSecret(String plain) throws GeneralSecurityException {
        try {
            SecretKeySpec key = deriveKey(SECRET_KEY);
            byte[] encrypted = encrypt(key, ZERO_IV, plain.getBytes(CHARSET_NAME));
            // NO_WRAP keeps the Base64 text on one line, matching the NO_WRAP decode in
            // decryptWithSecret.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException ex) {
            throw new GeneralSecurityException(ex);
        }
    }

    public static String decryptWithSecret(String encoded) {
        try {
            SecretKeySpec key = deriveKey(SECRET_KEY);
            // Malformed Base64 makes decode throw IllegalArgumentException, which passes through
            // to the caller.
            byte[] encrypted = Base64.decode(encoded, Base64.NO_WRAP);
            byte[] plain = decrypt(key, ZERO_IV, encrypted);
            return new String(plain, CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSignatureHash() {
        try {
            // GET_SIGNATURES fills the signatures array, and only its first certificate is hashed.
            PackageInfo info = MainApplication.appContext.getPackageManager().getPackageInfo(MainApplication.appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signature = info.signatures[0];
            MessageDigest md;
            // In Java the name "SHA" selects SHA-1, giving a 20-byte digest.
            md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            // DEFAULT adds a trailing newline to the Base64 text, and that newline becomes part of
            // the passphrase passed to deriveKey.
            String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            return keyHash;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptWithSignatureKey(String plain) {
        try {
            // Ties the key to the signing certificate, so text encrypted here decrypts only in a
            // build signed with the same certificate.
            SecretKeySpec key = deriveKey(getSignatureHash());
            byte[] encrypted = encrypt(key, ZERO_IV, plain.getBytes(CHARSET_NAME));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException | GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptWithSignatureKey(String encoded) {
        try {
            SecretKeySpec key = deriveKey(getSignatureHash());
            byte[] encrypted = Base64.decode(encoded, Base64.NO_WRAP);
            byte[] plain = decrypt(key, ZERO_IV, encrypted);
            return new String(plain, CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
