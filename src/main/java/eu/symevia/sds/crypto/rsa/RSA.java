/*
 * Encrypts or decrypts a byte array of any length by cutting it into blocks no larger than the
 * mode's block size, running each block through one cipher and joining the results.
 */
package eu.symevia.sds.crypto.rsa;

import eu.symevia.sds.crypto.Const;
import eu.symevia.sds.crypto.CryptoException;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding for 2048 bit keys, in blocks: 245 plain bytes give 256 encrypted bytes.
 */
public class RSA {

    public static byte[] encrypt(Key publicKey, byte[] data) throws CryptoException {
        return process(Cipher.ENCRYPT_MODE, publicKey, data, Const.ENCRYPT_BLOCK_SIZE);
    }

    public static byte[] decrypt(Key privateKey, byte[] data) throws CryptoException {
        return process(Cipher.DECRYPT_MODE, privateKey, data, Const.DENCRYPT_BLOCK_SIZE);
    }

    private static byte[] process(int mode, Key key, byte[] data, int blockSize) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance(Const.RSA_CRYPTO_ALGORITHM);
            cipher.init(mode, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                // doFinal resets the cipher after each block, so one init serves all of them. With
                // block size B, 2B+10 bytes make three blocks, the last one 10 bytes long. Empty
                // data gives an empty array. If any block fails, the output gathered so far is
                // dropped.
                byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
                out.write(block, 0, block.length);
            }
            return out.toByteArray();
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(ex.getMessage());
        }
    }
}
