/*
 * Stores the arrays by reference: the setters keep the caller's arrays and the getters return
 * them, so changing either array later changes the held key or IV.
 */
package eu.symevia.sds.crypto;

/**
 * Holds an AES key and its IV, as derived from a password by KeyDerivationUtils.
 */
public class KeyIvHolder {

    private byte[] key;
    private byte[] iv;

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }
}
