/*
 * Runs AES in CBC mode with PKCS7 padding over a whole input, either stream to stream or byte
 * array to byte array. Each call builds its own Cipher from the given key and IV, reads input in
 * ENC_BUF_SIZE chunks, passes each chunk to update and writes whatever comes out, then reports the
 * chunk size to the optional observer. Cancellation is checked before each chunk is processed.
 * doFinal, which handles the last padded block, runs only once the input is exhausted. Nothing is
 * shared between calls.
 */
package eu.symevia.sds.crypto.aes;

import eu.symevia.sds.crypto.Const;
import eu.symevia.sds.crypto.ProgressObserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * Stateless class for AES encryption/decryption of streams and byte arrays.
 */
public class AES {
	
    /**
     * Stateless method encrypting inFile into outFile using key and IV. Uses AES CBC Mode with
     * PKCS7 padding. Uses progress observer to provide progress feedback and allow to cancel the
     * process.
     * 
     * @param inFile
     * @param outFile
     * @param key
     * @param iv
     * @param progressObserver
     * @return False if progressObserver cancels the process.
     */
    public static boolean encrypt(InputStream inFile, OutputStream outFile, byte[] key, byte[] iv,
            ProgressObserver progressObserver) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IOException, IllegalBlockSizeException, BadPaddingException {

        Cipher encryptCipher = Cipher.getInstance(Const.AES_TRANSFORMATION);
        SecretKeySpec keySpec = new SecretKeySpec(key, Const.AES_ALGORITHM);
        // init rejects keys that are not 16, 24 or 32 bytes with InvalidKeyException, and an IV
        // that is not 16 bytes with InvalidAlgorithmParameterException.
        encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));

        boolean success = false;
        // Input is consumed in 2048-byte chunks, so a 5000-byte in-memory source is read as 2048,
        // 2048 and 904 bytes; other streams may return shorter reads.
        byte[] buffer = new byte[Const.ENC_BUF_SIZE];
        int bytesRead;
        byte[] cipherChunk;
        while ((bytesRead = inFile.read(buffer, 0, buffer.length)) != -1) {
            // The check comes after a chunk is read but before it is encrypted, so the chunk read
            // at cancellation is neither written nor reported.
            if (progressObserver != null && progressObserver.isTaskCanceled()) {
                success = false;
                break;
            }
            // update returns null when the input is too short to complete a new block, hence the
            // null check; leftover bytes stay inside the cipher for the next call or for doFinal.
            cipherChunk = encryptCipher.update(buffer, 0, bytesRead);
            if (cipherChunk != null) {
                outFile.write(cipherChunk);
            }

            if (progressObserver != null)
                progressObserver.setBytesComplete(bytesRead);

        }

        // After a cancel, bytesRead still holds the last chunk's count, so -1 here means the input
        // was fully read; on cancel the cipher is not finalized, outFile stays open and only the
        // ciphertext already written remains.
        if (bytesRead == -1) {
            // doFinal adds PKCS7 padding: 5000 bytes leave 8 in the cipher and gain 8 padding
            // bytes, giving 5008 in total, while a 4096-byte input gains a whole 16-byte padding
            // block, giving 4112.
            cipherChunk = encryptCipher.doFinal();
            outFile.write(cipherChunk);
            // The caller's stream is closed here, and only on success.
            outFile.close();
            success = true;
        }

        return success;
    }

    /**
     * Stateless method encrypting source into a byte array using key and IV. Uses AES CBC Mode with
     * PKCS7 padding.
     * 
     * @param source
     * @param key
     * @param iv
     * @return byte[], or null if progressObserver cancels the process
     */
    public static byte[] encrypt(byte[] source, byte[] key, byte[] iv, ProgressObserver progressObserver)
    throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
    InvalidAlgorithmParameterException, IOException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, Const.AES_ALGORITHM);
        Cipher encryptCipher = Cipher.getInstance(Const.AES_TRANSFORMATION);
        encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));

        byte[] buffer = new byte[Const.ENC_BUF_SIZE];
        // Wrapping the array in in-memory streams lets the same chunked loop, cancellation and
        // progress reporting apply.
        InputStream inFile = new ByteArrayInputStream(source);
        OutputStream outFile = new ByteArrayOutputStream();
        int bytesRead;
        byte[] cipherChunk;
        while ((bytesRead = inFile.read(buffer, 0, buffer.length)) != -1) {
            if (progressObserver != null && progressObserver.isTaskCanceled()) {
                break;
            }
            cipherChunk = encryptCipher.update(buffer, 0, bytesRead);
            if (cipherChunk != null) {
                outFile.write(cipherChunk);
            }

            if (progressObserver != null)
                progressObserver.setBytesComplete(bytesRead);

        }
        // A cancel leaves bytesRead at the last chunk's count, and null is returned instead of
        // partial ciphertext.
        if (bytesRead != -1) {
            return null;
        }
        cipherChunk = encryptCipher.doFinal();
        outFile.write(cipherChunk);
        outFile.close();
        // The cast holds because outFile was created as a ByteArrayOutputStream above.
        return ((ByteArrayOutputStream)outFile).toByteArray();
    }

    /**
     * Stateless method decrypting inFile into outFile using key and iv. Uses AES CBC Mode with
     * PKCS7 padding. Uses progress observer to provide progress feedback and allow to cancel the
     * process.
     * 
     * @param inFile
     * @param outFile
     * @param key
     * @param iv
     * @param progressObserver
     * @return False if progressObserver cancels the process.
     */
    public static boolean decrypt(InputStream inFile, OutputStream outFile, byte[] key, byte[] iv,
            ProgressObserver progressObserver) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IOException, IllegalBlockSizeException, BadPaddingException {

        SecretKeySpec keySpec = new SecretKeySpec(key, Const.AES_ALGORITHM);
        Cipher decryptCipher = Cipher.getInstance(Const.AES_TRANSFORMATION);
        // A wrong key or IV is not detected here; it shows up later as a padding failure in
        // doFinal or as wrong plaintext.
        decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));

        boolean success = false;
        byte[] buffer = new byte[Const.ENC_BUF_SIZE];
        int bytesRead;
        byte[] cipherChunk;
        while ((bytesRead = inFile.read(buffer, 0, buffer.length)) != -1) {
            if (progressObserver != null && progressObserver.isTaskCanceled()) {
                success = false;
                break;
            }
            // In decrypt mode with padding the cipher keeps back the last block it has seen so
            // doFinal can strip the padding, so output here can be shorter than the chunk.
            cipherChunk = decryptCipher.update(buffer, 0, bytesRead);
            if (cipherChunk != null) {
                outFile.write(cipherChunk);
            }

            if (progressObserver != null)
                progressObserver.setBytesComplete(bytesRead);

        }

        if (bytesRead == -1) {
            // doFinal checks and removes the padding; input whose length is not a multiple of 16
            // raises IllegalBlockSizeException and invalid padding raises BadPaddingException.
            cipherChunk = decryptCipher.doFinal();
            outFile.write(cipherChunk);
            outFile.close();
            success = true;
        }

        return success;
    }
    
    /**
     * Stateless method decrypting source into a byte array using key and iv. Uses AES CBC Mode with
     * PKCS7 padding.
     * 
     * @param source
     * @param key
     * @param iv
     * @return byte[], or null if progressObserver cancels the process
     */
    public static byte[] decrypt(byte[] source, byte[] key, byte[] iv, ProgressObserver progressObserver)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IOException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, Const.AES_ALGORITHM);
        Cipher decryptCipher = Cipher.getInstance(Const.AES_TRANSFORMATION);
        decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        

        byte[] buffer = new byte[Const.ENC_BUF_SIZE];
        InputStream inFile = new ByteArrayInputStream(source);
        OutputStream outFile = new ByteArrayOutputStream();
        int bytesRead;
        byte[] cipherChunk;
        while ((bytesRead = inFile.read(buffer, 0, buffer.length)) != -1) {
            if (progressObserver != null && progressObserver.isTaskCanceled()) {
                break;
            }
            cipherChunk = decryptCipher.update(buffer, 0, bytesRead);
            if (cipherChunk != null) {
                outFile.write(cipherChunk);
            }

            if (progressObserver != null)
                progressObserver.setBytesComplete(bytesRead);

        }
        if (bytesRead != -1) {
            return null;
        }
        // As in the stream variant, doFinal releases the held-back block minus its padding.
        cipherChunk = decryptCipher.doFinal();
        outFile.write(cipherChunk);
        outFile.close();
        return ((ByteArrayOutputStream)outFile).toByteArray();
    }
    
}
