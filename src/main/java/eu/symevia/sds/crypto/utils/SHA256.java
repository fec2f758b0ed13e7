/*
 * Hashes a whole array in one call with a new MessageDigest each time, so concurrent callers share
 * nothing.
 */
package eu.symevia.sds.crypto.utils;

import eu.symevia.sds.crypto.Const;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest of a byte array.
 */
public class SHA256 {

    /**
     * @param data bytes to hash
     * @return the 32 byte SHA-256 digest of data
     */
    public static byte[] getHash(byte[] data) {
        try {
            return MessageDigest.getInstance(Const.SHA_ALGORITHM).digest(data);
        } catch (NoSuchAlgorithmException ex) {
            // An unknown algorithm name becomes an unchecked exception, so callers need no try
            // block.
            throw new IllegalStateException(ex);
        }
    }
}
