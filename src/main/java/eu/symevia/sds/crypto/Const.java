/*
 * Shared algorithm names, provider name and sizes for the RSA and AES code; key and IV lengths are
 * in bytes, RSA_KEY_LENGTH is in bits, and the RSA block sizes below are derived from it.
 */
package eu.symevia.sds.crypto;

public class Const {
    
    public static final String RSA_KEY_ALGORITHM = "RSA";   // key generation algorithm
    public static final String RSA_CRYPTO_ALGORITHM = "RSA/ECB/PKCS1Padding"; // encryption / decryption algorithm
    public static final String AES_ALGORITHM = "AES";
    public static final String AES_TRANSFORMATION = "AES/CBC/PKCS7Padding";
    public static final String SHA_ALGORITHM = "SHA-256";
    public static final String CERTIFICATE_REQUEST_ALGORITHM = "SHA1withRSA";
    public static final String JCE_PROVIDER = "BC";         // JCE Provider. BC = Bouncy Castle
    public static final int RSA_KEY_LENGTH = 2048;          // key length
    /**
     * 32 bytes, so AES ciphers keyed with this length run AES-256.
     */
    public static final int AES_KEY_LENGTH = 32;
    public static final int AES_IV_LENGTH = 16;            // 128 bits
    public static final int BYTE_LENGTH = 8;

    public static final int ENC_BUF_SIZE = 2048;
    
    /**
     * Largest plaintext per RSA block with PKCS#1 v1.5 padding is 2048 / 8 - 11 = 245 bytes; the
     * ciphertext block below is 2048 / 8 = 256 bytes.
     */
    public static final int ENCRYPT_BLOCK_SIZE = (RSA_KEY_LENGTH / BYTE_LENGTH) - 11;
    public static final int DENCRYPT_BLOCK_SIZE = RSA_KEY_LENGTH / BYTE_LENGTH;
    
    public static final int OTK_LENGTH = 64; 

    public static final int RSA_TAIL = 11;  // PKCS#1 v1.5 padding overhead in bytes

    
    public static final int PRIVATE_KEY_LINE_LENGTH = 64;
    
     //test parameters
    public static final String TEST_VALUE = "test@test.test";
    public static final String TEST_PATH = "./target/";
    
}
