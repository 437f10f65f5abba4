/*
 * Maps a text to a 64-bit value taken from its SHA-256 digest.
 */
package com.tm.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way hashes of values that must not be kept in the clear.
 */
public final class Hashing {

    private Hashing() {
    }

    /** The first 8 bytes of the text's SHA-256 digest (UTF-8) as a long. */
    public static long hash(String text) {
        try {
            // ByteBuffer reads big-endian, so digest byte 0 becomes the top byte of the long, and
            // the result can be negative.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return ByteBuffer.wrap(digest).getLong();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is wrapped in an unchecked one, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }
}
