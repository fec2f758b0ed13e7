/*
 * Decrypts AES-CBC data with PKCS7 padding in pieces through the Bouncy Castle lightweight API,
 * holding one cipher as instance state. Calls must go startDecrypt, then doDecrypt for each
 * consecutive ciphertext piece, then finalDecrypt once; the outputs concatenated in that order are
 * the plaintext.
 */
package eu.symevia.sds.crypto.aes;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class AESDecrypt {
    /**
     * Null until startDecrypt, which replaces it on every call and so drops any data still
     * buffered.
     */
    private BufferedBlockCipher cipher;  // Using AES here.
    
    public void startDecrypt(byte[] keyData, byte[] iv)
        throws  InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException 
    {
        KeyParameter key       = new KeyParameter(keyData);
        CipherParameters params = new ParametersWithIV(key, iv);
        BlockCipherPadding padding = new PKCS7Padding();
 
        // Create a CBCBlockCipher with AES decryption
        cipher  = new PaddedBufferedBlockCipher (
                                new CBCBlockCipher(new AESEngine()), padding);
        
        cipher.reset();
        
        // initialize the cipher with the key
        // the encrypt param set to false means to initialize for decryption
        cipher.init(false, params);
    }
    
    public byte[] doDecrypt(byte[] encrBytes)
    {
        // getOutputSize bounds the output including bytes already buffered; processBytes keeps the
        // last full block back for padding removal, so 48 bytes fed at once yield 32 and leave 16
        // buffered.
        int minSize = cipher.getOutputSize(encrBytes.length);
        byte[] outBuf = new byte[minSize];
        int length1 = cipher.processBytes(encrBytes, 0, encrBytes.length, outBuf, 0);
        byte[] newDecryptedDataFull = new byte[length1];
        System.arraycopy(outBuf, 0, newDecryptedDataFull,0,length1);
        return newDecryptedDataFull;
    }
    
    public byte[] finalDecrypt() throws IllegalBlockSizeException, BadPaddingException, InvalidCipherTextException
    {   
        // After processBytes at most one 16-byte block is buffered, so its plaintext fits in 32
        // bytes.
        byte[] outBuf = new byte[32];
        // doFinal throws InvalidCipherTextException when the padding is not valid PKCS7, and
        // resets the cipher afterwards.
        int length2 = cipher.doFinal(outBuf,0);
        byte[] newDecryptedDataFinal = new byte[length2];
        System.arraycopy(outBuf,0, newDecryptedDataFinal, 0, length2);
        return newDecryptedDataFinal;
    }

}
