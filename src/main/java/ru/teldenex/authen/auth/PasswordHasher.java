/*
 * Turns a password into a salted PBKDF2-HmacSHA256 string that records its own parameters, and
 * checks a password against such a string. hash takes a fresh 16-byte salt from the shared
 * SecureRandom and joins the prefix, iteration count, salt and 256-bit key with '$'. verify splits
 * that string, rederives the key from the stored salt and count, and compares the two keys. Both
 * go through pbkdf2.
 */
package ru.teldenex.authen.auth;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted PBKDF2 (HmacSHA256). A stored hash reads "pbkdf2$iterations$salt$hash", salt and hash in
 * Base64, so the iteration count can change without breaking older hashes.
 */
public final class PasswordHasher {

    private static final String PREFIX = "pbkdf2";
    private static final int ITERATIONS = 100_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordHasher() {
    }

    public static String hash(String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        Base64.Encoder base64 = Base64.getEncoder();
        return PREFIX + "$" + ITERATIONS + "$" + base64.encodeToString(salt)
                + "$" + base64.encodeToString(pbkdf2(password, salt, ITERATIONS));
    }

    /** False for a wrong password and for a null or malformed stored hash. */
    public static boolean verify(String password, String storedHash) {
        if (storedHash == null) {
            return false;
        }
        String[] parts = storedHash.split("\\$");
        if (parts.length != 4 || !parts[0].equals(PREFIX)) {
            return false;
        }
        try {
            Base64.Decoder base64 = Base64.getDecoder();
            // A non-numeric count gives NumberFormatException and bad Base64 gives
            // IllegalArgumentException; the catch below turns either into false.
            byte[] actual = pbkdf2(password, base64.decode(parts[2]), Integer.parseInt(parts[1]));
            // isEqual's running time does not depend on where the arrays first differ, and a
            // stored key of another length simply compares false.
            return MessageDigest.isEqual(base64.decode(parts[3]), actual);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
