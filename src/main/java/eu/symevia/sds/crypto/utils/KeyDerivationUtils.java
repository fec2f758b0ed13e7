/*
 * Turns a password byte array into an AES key and IV by hashing it with SHA256 a number of times
 * set by the data itself, then taking the key from the final hash and the IV from one more hash of
 * it.
 */
package eu.symevia.sds.crypto.utils;

import eu.symevia.sds.crypto.Const;
import eu.symevia.sds.crypto.KeyIvHolder;

/**
 * Class which provides key derivation
 *
 */
public class KeyDerivationUtils {
    /**
     * Derive Key and IV from bytes stored in given byte array
     *
     * @param password passed byte array
     * @return holder KeyIvHolder containing key and IV.
     */
    public KeyIvHolder getKeyIvFromByteArray(byte[] password) {


        KeyIvHolder keyIvHolder = new KeyIvHolder();
        byte[] encodedPass = SHA256.getHash(password);
        // The & 0xff reads the first byte as unsigned, 0 to 255. A byte of 0x80 gives 128 extra
        // rounds, not -128 and so no rounds.
        int numberOfEncodes = encodedPass[0] & 0xff;
        for (int i = 0; i < numberOfEncodes; i++)
            encodedPass = SHA256.getHash(encodedPass);

        byte[] iv = SHA256.getHash(encodedPass);
        byte[] iv_cut = new byte[Const.AES_IV_LENGTH];
        byte[] key = new byte[Const.AES_KEY_LENGTH];
        // Both key and IV are prefixes of the hashes. The arraycopy calls throw if the Const
        // lengths exceed the hash length.
        System.arraycopy(iv, 0, iv_cut, 0, Const.AES_IV_LENGTH);
        System.arraycopy(encodedPass, 0, key, 0, Const.AES_KEY_LENGTH);
        keyIvHolder.setIv(iv_cut);
        keyIvHolder.setKey(key);

        return keyIvHolder;
    }


}
