/*
 * Hashes text to the lower-case hex MD5 digest of its UTF-8 bytes.
 */
package ru.evvalin.archmage.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Chiper {

    private Chiper() {
    }

    /** Lower-case hex MD5 of the text; null stays null. */
    public static String MD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // "%02x" keeps leading zeros and prints a negative byte unsigned, so 0x0a gives
                // "0a", -1 gives "ff" and the digest is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
