package com.oblator.smartTws.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Encodes a password before it is sent: the SHA-256 digest of its UTF-8 bytes, as 64 hex digits.
 * The server stores and compares it as sent.
 */
public class PwdCrypto {

    public static String encrypt(String password) throws Exception {
        // Throws NullPointerException for a null password.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
        // Signum 1 keeps a set top bit from making the number negative; %064x zero-pads, so a
        // digest starting with zero bytes still gives 64 digits.
        return String.format("%064x", new BigInteger(1, digest));
    }
}
