/*
 * Protects a private key with a password. KeyDerivationUtils turns the password into a key and IV,
 * and both are packed into one 48-byte buffer, 32 key bytes then 16 IV bytes. That buffer is
 * handed to FileEncryptUtils or FileDecryptUtils, which are called start, do, final in that order.
 * Each result is the do output followed by the final output. Each method builds new utility
 * objects per call, so nothing is kept between calls.
 */
package eu.symevia.sds.crypto.aes;

import eu.symevia.sds.crypto.Const;
import eu.symevia.sds.crypto.CryptoException;
import eu.symevia.sds.crypto.KeyIvHolder;
import eu.symevia.sds.crypto.utils.KeyDerivationUtils;

/**
 * Encrypts and decrypts a private key with a one time key derived from a password.
 */
public class KeyUtils {
	
  /**
   * Encrypt the key from key-container with a password. (get OTK from password, then encrypt private key with OTK)
   * 
   * @param pvtKey Private key to encrypt
   * @param password for OTK
   * @return byte[] encrypted private key
   * @throws CryptoException
   */
  public byte[] encryptPrivateWithPassword(byte[] pvtKey, byte[] password) throws CryptoException {
    // Derive OTK from Password
    KeyDerivationUtils keyDerivationUtils = new KeyDerivationUtils();
    KeyIvHolder keyIvHolder = keyDerivationUtils.getKeyIvFromByteArray (password);
    // prepare one time key (key followed by IV)
    byte[] otk = new byte[Const.AES_KEY_LENGTH + Const.AES_IV_LENGTH];
    // arraycopy needs getKey to hold at least 32 bytes and getIv at least 16; shorter arrays throw
    // IndexOutOfBoundsException and longer ones are truncated.
    System.arraycopy(keyIvHolder.getKey(),0,otk,0,Const.AES_KEY_LENGTH);
    // The IV fills offsets 32 to 47, right after the key.
    System.arraycopy(keyIvHolder.getIv(),0,otk,Const.AES_KEY_LENGTH,Const.AES_IV_LENGTH);      
    // encrypt private keys with OTK        
    FileEncryptUtils fileEncryptUtils = new FileEncryptUtils();
    fileEncryptUtils.startEncrypt(otk);
    byte[] encryptResult = fileEncryptUtils.doEncrypt (pvtKey);        
    byte[] finalResult = fileEncryptUtils.finalEncrypt ();
    // prepare result array
    byte[] result = new byte[encryptResult.length + finalResult.length];
    System.arraycopy(encryptResult, 0, result, 0, encryptResult.length);
    System.arraycopy(finalResult,0, result, encryptResult.length, finalResult.length);                 
    return result;
  } 
        
  /**
   * Decrypt the key from key-container with a password. (get OTK from password, then decrypt private key with OTK)
   * 
   * @param pvtKey Private key to decrypt
   * @param password for OTK
   * @throws CryptoException
   */
  public byte[] decryptPrivateWithPassword(byte[] pvtKey, byte[] password) throws CryptoException {
    // Derive OTK from Password
    KeyDerivationUtils keyDerivationUtils = new KeyDerivationUtils();
    KeyIvHolder keyIvHolder = keyDerivationUtils.getKeyIvFromByteArray (password);
    // prepare one time key (key followed by IV)
    byte[] otk = new byte[Const.AES_KEY_LENGTH + Const.AES_IV_LENGTH];
    System.arraycopy(keyIvHolder.getKey(),0,otk,0,Const.AES_KEY_LENGTH);
    System.arraycopy(keyIvHolder.getIv(),0,otk,Const.AES_KEY_LENGTH,Const.AES_IV_LENGTH);
    // decrypt private keys with OTK        
    FileDecryptUtils fileDecryptUtils = new FileDecryptUtils();
    // Uses the same 48-byte layout as encryption, built by the same derivation call.
    fileDecryptUtils.startDecrypt(otk);                            
    byte[] decryptResult = fileDecryptUtils.doDecrypt(pvtKey);        
    byte[] finalResult = fileDecryptUtils.finalDecrypt();
    // prepare result array
    byte[] result = new byte[decryptResult.length + finalResult.length];
    System.arraycopy(decryptResult, 0, result, 0, decryptResult.length);
    System.arraycopy(finalResult,0, result, decryptResult.length, finalResult.length);   
    return result;
  }
}
