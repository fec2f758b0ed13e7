/*
 * Wraps a fresh otk with RSA.encrypt under a new key pair's public key. The result must be exactly
 * Const.DENCRYPT_BLOCK_SIZE bytes, and RSA.decrypt with the private key must return the otk
 * unchanged.
 */
package eu.symevia.sds.crypto.rsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import eu.symevia.sds.crypto.Const;
import eu.symevia.sds.crypto.aes.FileCryptoUtils;
import eu.symevia.sds.crypto.x509.KeyCryptoUtils;

import java.security.KeyPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSATest {

    @Test
    public void wrapsAndUnwrapsOneTimeKey() throws Exception {
        KeyPair keyPair = KeyCryptoUtils.generateKeyPair(Const.RSA_KEY_LENGTH);
        byte[] otk = FileCryptoUtils.generateOtk(Const.OTK_LENGTH);
        byte[] wrapped = RSA.encrypt(keyPair.getPublic(), otk);
        assertEquals(Const.DENCRYPT_BLOCK_SIZE, wrapped.length);
        assertArrayEquals(otk, RSA.decrypt(keyPair.getPrivate(), wrapped));
    }
}
