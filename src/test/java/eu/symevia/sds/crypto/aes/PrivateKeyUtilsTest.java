/*
 * Builds the uploaded key text in @Before. A fresh RSA private key is written as PEM, encrypted
 * with a password by PrivateKeyUtils, Base64-encoded and passed through Util.divideString with 50.
 * KeyPairManagement.decryptPrivateKey must then return the same encoded key for the right
 * password, and throw CryptoException for one that differs in its last character.
 */
package eu.symevia.sds.crypto.aes;

import static org.junit.Assert.assertArrayEquals;

import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.util.Util;

import eu.symevia.sds.crypto.Const;
import eu.symevia.sds.crypto.CryptoException;
import eu.symevia.sds.crypto.x509.KeyCryptoUtils;

import java.io.StringWriter;
import java.security.KeyPair;

import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The private key as KeyPairManagement.generateKeyPair uploads it and the download path reads it back. */
@RunWith(RobolectricTestRunner.class)
public class PrivateKeyUtilsTest {

    private KeyPair keyPair;
    private String uploaded;

    @Before
    public void protectPrivateKey() throws Exception {
        keyPair = KeyCryptoUtils.generateKeyPair(Const.RSA_KEY_LENGTH);
        StringWriter pem = new StringWriter();
        PEMWriter pemWriter = new PEMWriter(pem);
        pemWriter.writeObject(keyPair.getPrivate());
        // PEMWriter buffers its output; closing it flushes the text into the StringWriter before
        // pem is read.
        pemWriter.close();
        byte[] blob = PrivateKeyUtils.encryptWithPassword(pem.toString(), "s3cret".getBytes());
        uploaded = Util.divideString(50, new String(Base64.encode(blob), "UTF-8"));
    }

    @Test
    public void passwordUnlocksPrivateKey() throws Exception {
        // The keys are compared by getEncoded, since the decrypted key is a different object.
        assertArrayEquals(keyPair.getPrivate().getEncoded(),
                KeyPairManagement.decryptPrivateKey(uploaded, "s3cret").getEncoded());
    }

    @Test(expected = CryptoException.class)
    public void wrongPasswordFails() throws Exception {
        KeyPairManagement.decryptPrivateKey(uploaded, "s3cres");
    }
}
