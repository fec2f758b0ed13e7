/*
 * Splits one random byte array into an AES key and an IV, and streams a whole file through AES
 * with them. FileEncryptUtils and FileDecryptUtils use the same split for chunked work, so a key
 * made by generateOtk works with either path.
 */
package eu.symevia.sds.crypto.aes;

import eu.symevia.sds.crypto.Const;
import eu.symevia.sds.crypto.CryptoException;
import eu.symevia.sds.crypto.ProgressObserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Encrypts and decrypts files with a one time key (OTK): bytes [0,32) are the AES key and
 * [32,48) the IV. The encrypted file is the bare AES ciphertext, so the OTK alone decrypts it.
 */
public class FileCryptoUtils {

    /**
     * @param length number of bytes, at least 48
     * @return a new random one time key
     */
    public static byte[] generateOtk(int length) {
        byte[] otk = new byte[length];
        // A new SecureRandom is created on each call. Bytes beyond the key and IV are never read
        // by key or iv.
        new SecureRandom().nextBytes(otk);
        return otk;
    }

    /**
     * Encrypts in into out (see AES.encrypt) and closes both.
     *
     * @return false if the observer cancelled the task
     */
    public static boolean encryptFile(InputStream in, OutputStream out, byte[] otk, ProgressObserver observer)
            throws CryptoException, IOException {
        try {
            // Both streams are closed in the finally block on success, on cancel and on failure
            // alike. Only the message of a GeneralSecurityException is carried into the
            // CryptoException, not the exception itself.
            return AES.encrypt(in, out, key(otk), iv(otk), observer);
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(ex.getMessage());
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Decrypts in into out (see AES.decrypt) and closes both. A wrong key gives a CryptoException.
     *
     * @return false if the observer cancelled the task
     */
    public static boolean decryptFile(InputStream in, OutputStream out, byte[] otk, ProgressObserver observer)
            throws CryptoException, IOException {
        try {
            return AES.decrypt(in, out, key(otk), iv(otk), observer);
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(ex.getMessage());
        } finally {
            in.close();
            out.close();
        }
    }

    /** The AES key of a one time key. */
    static byte[] key(byte[] otk) {
        // otk must hold at least AES_KEY_LENGTH plus AES_IV_LENGTH bytes. Each call returns a
        // fresh copy, so changing the result leaves otk unchanged.
        return Arrays.copyOfRange(otk, 0, Const.AES_KEY_LENGTH);
    }

    /** The IV of a one time key. */
    static byte[] iv(byte[] otk) {
        return Arrays.copyOfRange(otk, Const.AES_KEY_LENGTH, Const.AES_KEY_LENGTH + Const.AES_IV_LENGTH);
    }
}
