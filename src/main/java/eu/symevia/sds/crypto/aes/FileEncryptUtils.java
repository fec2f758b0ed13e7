/*
 * Encrypts in chunks with the same call order as FileDecryptUtils: startEncrypt once, doEncrypt
 * for each chunk in order, finalEncrypt last. The ciphertext is all returned arrays joined in call
 * order.
 */
package eu.symevia.sds.crypto.aes;

import eu.symevia.sds.crypto.CryptoException;

import java.security.GeneralSecurityException;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * AESEncrypt keyed with a one time key: the AES key followed by the IV.
 */
public class FileEncryptUtils {

    private final AESEncrypt aes = new AESEncrypt();

    public void startEncrypt(byte[] otk) throws CryptoException {
        try {
            aes.startEncrypt(FileCryptoUtils.key(otk), FileCryptoUtils.iv(otk));
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(ex.getMessage());
        }
    }

    public byte[] doEncrypt(byte[] data) {
        return aes.doEncrypt(data);
    }

    /**
     * The bytes this returns end the ciphertext; skipping this call leaves the output incomplete.
     */
    public byte[] finalEncrypt() throws CryptoException {
        try {
            return aes.finalEncrypt();
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(ex.getMessage());
        } catch (InvalidCipherTextException ex) {
            throw new CryptoException(ex.getMessage());
        }
    }
}
