/*
 * Decrypts in chunks and keeps state between calls. Call startDecrypt once with the one time key,
 * then doDecrypt for each chunk in order while appending what it returns, then finalDecrypt for
 * the last bytes. One instance owns one AESDecrypt, so it serves one stream at a time.
 */
package eu.symevia.sds.crypto.aes;

import eu.symevia.sds.crypto.CryptoException;

import java.security.GeneralSecurityException;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * AESDecrypt keyed with a one time key: the AES key followed by the IV. A wrong key shows as a
 * CryptoException from finalDecrypt (bad padding).
 */
public class FileDecryptUtils {

    private final AESDecrypt aes = new AESDecrypt();

    public void startDecrypt(byte[] otk) throws CryptoException {
        try {
            aes.startDecrypt(FileCryptoUtils.key(otk), FileCryptoUtils.iv(otk));
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(ex.getMessage());
        }
    }

    public byte[] doDecrypt(byte[] data) {
        return aes.doDecrypt(data);
    }

    public byte[] finalDecrypt() throws CryptoException {
        try {
            return aes.finalDecrypt();
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(ex.getMessage());
        } catch (InvalidCipherTextException ex) {
            throw new CryptoException(ex.getMessage());
        } catch (DataLengthException ex) {
            // DataLengthException is unchecked in Bouncy Castle; catching it here turns it into a
            // CryptoException like the other two.
            throw new CryptoException(ex.getMessage());
        }
    }
}
