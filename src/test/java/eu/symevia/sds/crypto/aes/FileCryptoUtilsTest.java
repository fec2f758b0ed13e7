/*
 * Round-trips PLAIN through FileCryptoUtils.encryptFile and decryptFile with a fresh otk, checking
 * the progress total and the cipher length. It also checks that an observer reporting cancellation
 * stops encryption before any output. Both tests share one observer: its progress field adds up
 * the reported counts, and its canceled flag is set by the test.
 */
package eu.symevia.sds.crypto.aes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.symevia.sds.crypto.Const;
import eu.symevia.sds.crypto.ProgressObserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A wrong key is covered through DecryptFileAsyncTaskTest. */
@RunWith(RobolectricTestRunner.class)
public class FileCryptoUtilsTest {

    /** Three read buffers, the last one partial and not on an AES block boundary. */
    private static final byte[] PLAIN = new byte[2 * Const.ENC_BUF_SIZE + 1001];

    static {
        // (byte) (i * 31) wraps modulo 256, so the content varies, and a block put in the wrong
        // place would change the decrypted bytes.
        for (int i = 0; i < PLAIN.length; i++) {
            PLAIN[i] = (byte) (i * 31);
        }
    }

    private long progress;
    private boolean canceled;

    private final ProgressObserver observer = new ProgressObserver() {
        public boolean isTaskCanceled() {
            return canceled;
        }

        public void setBytesComplete(int count) {
            // Counts add up, so after encryption progress equals the plain length. Decryption adds
            // to the same total, which is not checked.
            progress += count;
        }
    };

    @Test
    public void fileDecryptsWithItsOneTimeKey() throws Exception {
        byte[] otk = FileCryptoUtils.generateOtk(Const.OTK_LENGTH);
        ByteArrayOutputStream cipher = new ByteArrayOutputStream();
        assertTrue(FileCryptoUtils.encryptFile(new ByteArrayInputStream(PLAIN), cipher, otk, observer));
        assertEquals(PLAIN.length, progress);
        // The cipher holds whole 16-byte blocks, one more than the plain text fills completely.
        // For 1001 bytes: 1001 / 16 = 62, and (62 + 1) * 16 = 1008. A length divisible by 16 still
        // gets a full extra block.
        assertEquals(16 * (PLAIN.length / 16 + 1), cipher.size());

        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        assertTrue(FileCryptoUtils.decryptFile(new ByteArrayInputStream(cipher.toByteArray()), plain, otk, observer));
        assertArrayEquals(PLAIN, plain.toByteArray());
    }

    @Test
    public void cancelStopsEncryption() throws Exception {
        // Set before the call, so the first check of isTaskCanceled already reports cancellation.
        canceled = true;
        ByteArrayOutputStream cipher = new ByteArrayOutputStream();
        assertFalse(FileCryptoUtils.encryptFile(new ByteArrayInputStream(PLAIN), cipher,
                FileCryptoUtils.generateOtk(Const.OTK_LENGTH), observer));
        // Not even part of the first buffer may reach the output.
        assertEquals(0, cipher.size());
    }
}
