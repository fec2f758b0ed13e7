/*
 * Converts between PEM text and its password-encrypted bytes. A new KeyUtils is created for each
 * call, so calls share no state.
 */
package eu.symevia.sds.crypto.aes;

import eu.symevia.sds.crypto.CryptoException;

/**
 * Protects a PEM private key with a password, through KeyUtils.
 */
public class PrivateKeyUtils {

    public static byte[] encryptWithPassword(String privateKeyPem, byte[] password) throws CryptoException {
        // getBytes uses the default charset. PEM text is ASCII, so any ASCII-compatible default
        // gives the same bytes.
        return new KeyUtils().encryptPrivateWithPassword(privateKeyPem.getBytes(), password);
    }

    public static byte[] decryptWithPassword(byte[] encrypted, byte[] password) throws CryptoException {
        return new KeyUtils().decryptPrivateWithPassword(encrypted, password);
    }
}
