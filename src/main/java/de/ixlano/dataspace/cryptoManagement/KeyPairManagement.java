/*
 * Holds the signed-in user's RSA key material in static fields shared by the whole app and
 * exchanges it with the server through WebService. generateKeyPair creates a key pair and sends a
 * certificate request for signing. It then uploads the signed certificate and the
 * password-encrypted private key, and keeps the new keys in memory only when all three server
 * calls succeed. The decrypt methods rebuild keys from stored forms: either a Base64,
 * password-encrypted PEM private key or a certificate string. The "Save" variants also write the
 * result into the static fields, which keep their values until clearKeys or a setter replaces
 * them.
 */
package de.ixlano.dataspace.cryptoManagement;

import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.jaxb.KeyResponse;

import eu.symevia.sds.crypto.CryptoException;
import eu.symevia.sds.crypto.aes.PrivateKeyUtils;
import eu.symevia.sds.crypto.x509.KeyCryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.Key;
import java.security.KeyPair;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.util.encoders.Base64;

public class KeyPairManagement {
	
	/**
	 * RSA modulus size in bits passed to the key generator.
	 */
	private static final int KEY_LENGTH = 2048;
	private static final String RSA = "RSA";
	private static final String X509 = "X.509";
	
	/**
	 * String forms of the encrypted key and certificate; the methods here never read them, and
	 * they change only through the setters and clearKeys.
	 */
	private static String pvtKeyEncrypted = null;
	private static String certificateEncrypted = null;
	
	/**
	 * Live keys used by the rest of the app; null until a successful generateKeyPair, a "Save"
	 * decrypt method or a setter fills them.
	 */
	private static Key pvtKey = null;
	private static Key pubKey = null;

    /**
     * Boxed Boolean starting at false; the setter accepts null, so callers of the getter may
     * receive null.
     */
    private static Boolean isCryptoEnabled = false;

	/**
	 * Needs a session user in SspApp, whose name becomes the certificate subject and whose token
	 * is used for signing, while both uploads use the token and authCode arguments. Returns 0 when
	 * every step succeeds, otherwise the error code of the first failure in the order signing,
	 * private key upload, certificate upload.
	 */
	public static int generateKeyPair(String cryptoPassword, String token, String authCode) throws CryptoException, IOException {
		// key pair
	    KeyPair kp = KeyCryptoUtils.generateKeyPair(KEY_LENGTH);
	    // public key
	    Key publicKey = kp.getPublic();
	    // private key
	    Key privateKey = kp.getPrivate();
	    // create certification request
	    PKCS10CertificationRequest certificationRequest = KeyCryptoUtils.generateCertRequest(kp, "CN=" + SspApp.i().getSessionUser().getUsername());
		// convert certification request to PEM string
	    String certRequestString = securityObjectToString(certificationRequest);
	    // convert private key to PEM string and encrypt with password
	    String privateKeyString = securityObjectToString(privateKey);	
	    // getBytes uses the platform default charset; the decrypt methods convert the password the
	    // same way, so the same password yields the same key bytes.
	    byte []pvtEncrypted = PrivateKeyUtils.encryptWithPassword(privateKeyString, cryptoPassword.getBytes());
	    // The Base64 text is split into lines of Util.BASE64_LINE_LENGTH characters before the
	    // upload below.
	    byte[] pvtEncryptedBase64 = Base64.encode(pvtEncrypted);
        // send certification request, then on success send signed certificate and private key
	    KeyResponse signCertificateResponse = WebService.signCertificate(SspApp.i().getSessionUser().getToken(), "", certRequestString);
	    KeyResponse setCertificateResponse = null;
		// The certificate upload runs only after signing succeeded, because it sends the signed
		// certificate returned in the signing response's key field.
		if (signCertificateResponse.error == 0) {
			setCertificateResponse = WebService.setCertificate(token, authCode, signCertificateResponse.key);
		}	    
	    KeyResponse setPrivateKeyResponse = null;
		// Only the signing result is checked here, so the private key is uploaded even when the
		// certificate upload reported an error.
		if (signCertificateResponse.error == 0) {
			setPrivateKeyResponse = WebService.setPrivateKey(token, authCode, Util.divideString(Util.BASE64_LINE_LENGTH, new String(pvtEncryptedBase64, "UTF-8")));
		}
		// On any failure the static keys keep their previous values, so a failed generation does
		// not replace working keys.
		if( setPrivateKeyResponse != null && setPrivateKeyResponse.error == 0 && setCertificateResponse != null && setCertificateResponse.error == 0 && signCertificateResponse.error == 0) {
			pvtKey = privateKey;
			pubKey = publicKey;
		}
		// Example: signing 0, private key upload 5, certificate upload 3 returns 5; all three 0
		// returns 0, the signing code.
		return signCertificateResponse.error != 0 ? signCertificateResponse.error : 
			(setPrivateKeyResponse != null && setPrivateKeyResponse.error != 0 ? setPrivateKeyResponse.error :
				(setCertificateResponse != null && setCertificateResponse.error != 0 ? setCertificateResponse.error : signCertificateResponse.error));
	}
	
	/**
	 * Reverses the encoding done in generateKeyPair: Base64 decode, password decrypt, parse the
	 * PEM text, then store the private half in pvtKey. A PEM reader that returns null makes
	 * getPrivate throw NullPointerException, which, like IOException, is rethrown as
	 * CryptoException with the same message.
	 */
	public static void decryptWithSavePrivateKey(String privateKeyBase64, String password) throws CryptoException {
		try {
			// decode private key from Base64
			byte[] pvtKeyBinary = Base64.decode(privateKeyBase64);			
			byte[] pvtDecrypted = PrivateKeyUtils.decryptWithPassword(pvtKeyBinary, password.getBytes());
			// convert bytes to string and string to object
			String pvtKeyPem = new String(pvtDecrypted);
			StringReader stringReader = new StringReader(pvtKeyPem);
			PEMReader pemReader = new PEMReader(stringReader);
			// The PEM block written for a private key is read back as a whole KeyPair, so the
			// private key is taken from that pair.
			KeyPair keyPair = (KeyPair) pemReader.readObject();
			pvtKey = keyPair.getPrivate();
		} catch (IOException ex) {
			throw new CryptoException(ex.getMessage());
		} catch (NullPointerException ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * Same decoding as decryptWithSavePrivateKey, but it only returns the key and leaves pvtKey
	 * unchanged.
	 */
	public static Key decryptPrivateKey(String privateKeyBase64, String password) throws CryptoException {
		try {
			// decode private key from Base64
			byte[] pvtKeyBinary = Base64.decode(privateKeyBase64);			
			byte[] pvtDecrypted = PrivateKeyUtils.decryptWithPassword(pvtKeyBinary, password.getBytes());
			// convert bytes to string and string to object
			String pvtKeyPem = new String(pvtDecrypted);
			StringReader stringReader = new StringReader(pvtKeyPem);
			PEMReader pemReader = new PEMReader(stringReader);
			KeyPair keyPair = (KeyPair) pemReader.readObject();
			return keyPair.getPrivate();
		} catch (IOException ex) {
			throw new CryptoException(ex.getMessage());
		} catch (NullPointerException ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * CertificateFactory parses the certificate bytes, and the certificate's public key is both
	 * stored in pubKey and returned. A null certificateString triggers a NullPointerException,
	 * which is rethrown as CryptoException, as parse errors are.
	 */
	public static Key decryptPublicKeyFromCertificateAndSave(String certificateString) throws CryptoException {
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(certificateString.getBytes());
			CertificateFactory cf = CertificateFactory.getInstance(X509);
			X509Certificate certificate = (X509Certificate) cf.generateCertificate(byteArrayInputStream);
			pubKey = certificate.getPublicKey();
			return pubKey;
		} catch (CertificateException ex) {
			throw new CryptoException(ex.getMessage());
		} catch (NullPointerException ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * Same parsing as decryptPublicKeyFromCertificateAndSave without touching pubKey.
	 */
	public static Key decryptPublicKeyFromCertificate(String certificateString) throws CryptoException {
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(certificateString.getBytes());
			CertificateFactory cf = CertificateFactory.getInstance(X509);
			X509Certificate certificate = (X509Certificate) cf.generateCertificate(byteArrayInputStream);
			return certificate.getPublicKey();
		} catch (CertificateException ex) {
			throw new CryptoException(ex.getMessage());
		} catch (NullPointerException ex) {
			throw new CryptoException(ex.getMessage());
		}
	}
	
	/**
	 * PEM-encodes the certificate request or the private key. close flushes the writer's buffer
	 * into the StringWriter, so without it the returned text could be empty or cut short.
	 */
	private static String securityObjectToString(Object securityObject) throws IOException {
		StringWriter stringWriter = new StringWriter();
	    PEMWriter pemWriter = new PEMWriter(stringWriter); 
	    pemWriter.writeObject(securityObject);
	    pemWriter.close();
	    return stringWriter.toString();
	}
	
	/**
	 * Resets all four key fields; isCryptoEnabled is left as it is.
	 */
	public static void clearKeys() {
		pvtKeyEncrypted = null;
		certificateEncrypted = null;
		pvtKey = null;
		pubKey = null;
	}
	

//-------------------------------------------------------- getters and setters --------------------------------------------------------

	public static Key getPvtKey() {
		return pvtKey;
	}


	public static Key getPubKey() {
		return pubKey;
	}


	public static String getPvtKeyEncrypted() {
		return pvtKeyEncrypted;
	}


	public static String getCertificateEncrypted() {
		return certificateEncrypted;
	}
	
	public static void setPvtKey(Key pvtKey) {
		KeyPairManagement.pvtKey = pvtKey;
	}

	public static void setPubKey(Key pubKey) {
		KeyPairManagement.pubKey = pubKey;
	}

	public static void setPvtKeyEncrypted(String pvtKeyEncrypted) {
		KeyPairManagement.pvtKeyEncrypted = pvtKeyEncrypted;
	}

	public static void setCertificateEncrypted(String certificateEncrypted) {
		KeyPairManagement.certificateEncrypted = certificateEncrypted;
	}

	public static Boolean getCryptoEnabled() {
		return isCryptoEnabled;
	}

	public static void setCryptoEnabled(Boolean cryptoEnabled) {
		isCryptoEnabled = cryptoEnabled;
	}

}
