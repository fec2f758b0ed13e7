/*
 * Builds PKCS#10 certificate requests with BouncyCastle and moves them to and from PEM text
 * through files or Reader/Writer streams. An RSA key pair is generated first. It then signs a
 * request for an X.500 subject whose CN is also placed in the request as an rfc822 (e-mail)
 * subject alternative name. Algorithm names come from Const. Checked crypto exceptions are
 * rewrapped as CryptoException carrying only the original message, so cause and stack trace are
 * dropped.
 */
package eu.symevia.sds.crypto.x509;

import eu.symevia.sds.crypto.Const;
import eu.symevia.sds.crypto.CryptoException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;

/**
 * Simple set of utilities which allow generation of CertificateRequest with simplified data
 *
 */
public class KeyCryptoUtils {


    /**
     * Generate KeyPair
     *
     * @param keyLength required length of key
     * @return KeyPair
     * @throws CryptoException
     */
    public static KeyPair generateKeyPair(int keyLength)
            throws CryptoException {
        try {
            // Create the public and private keys
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(Const.RSA_KEY_ALGORITHM);
            // An unsupported key size makes initialize throw InvalidParameterException, which is
            // unchecked and not caught here, so it reaches the caller unwrapped.
            kpg.initialize(keyLength);
            return kpg.genKeyPair();
        } catch (NoSuchAlgorithmException ex) {
            throw new CryptoException(ex.getMessage());
        }
    }

    /**
     * Generate CertificateRequest
     *
     * @param keyPair specified KeyPair
     * @param subject subject of ceertificate in format of X500Principal, ie. CN=localhost,O=mycompany,ST=mycity,C=US;
     *                its CN, the user's e-mail address, is also the request's e-mail alternative name
     * @return CertificateRequest
     * @throws CryptoException
     */
    public static PKCS10CertificationRequest generateCertRequest(KeyPair keyPair, String subject)
            throws CryptoException {
        try {
            // The subject is parsed twice, by X509Name here and by X500Principal below, so it must
            // suit both. With no CN, firstElement throws NoSuchElementException, which is not
            // wrapped in CryptoException.
            GeneralNames subjectAltNames = new GeneralNames(
                    new GeneralName(GeneralName.rfc822Name, (String) new X509Name(subject).getValues(X509Name.CN).firstElement()));
            // The two Vectors are parallel: the OID at each index belongs to the extension at the
            // same index.
            Vector oids = new Vector();
            Vector values = new Vector();
            oids.add(X509Extensions.SubjectAlternativeName);
            // false marks the extension non-critical. The alternative names are DER-encoded into
            // the octet string, as an extension value requires.
            values.add(new X509Extension(false, new DEROctetString(
                    subjectAltNames)));
            X509Extensions extensions = new X509Extensions(oids, values);

            // The PKCS#9 extensionRequest attribute is how a PKCS#10 request asks the issuer to
            // copy these extensions into the certificate.
            Attribute attribute = new Attribute(
                    PKCSObjectIdentifiers.pkcs_9_at_extensionRequest,
                    new DERSet(extensions));
            // The request carries the public key and is signed with the matching private key. The
            // signature algorithm is looked up by name, which is where the provider and algorithm
            // exceptions come from.
            return new PKCS10CertificationRequest(Const.CERTIFICATE_REQUEST_ALGORITHM,
                    new X500Principal(subject),
                    keyPair.getPublic(), new DERSet(attribute),
                    keyPair.getPrivate());
        } catch (NoSuchAlgorithmException ex) {
            throw new CryptoException(ex.getMessage());
        } catch (NoSuchProviderException ex) {
            throw new CryptoException(ex.getMessage());
        } catch (InvalidKeyException ex) {
            throw new CryptoException(ex.getMessage());
        } catch (SignatureException ex) {
            throw new CryptoException(ex.getMessage());
        }

    }

    /**
     * Magic method which uses PEMWriter to write CertificateRequest to file
     *
     * @param request the CertificateRequest
     * @param file    the File where CertificateRequest will be stored
     * @throws IOException
     */
    public static void writeCertificateRequest(PKCS10CertificationRequest request, File file)
            throws IOException {
        FileOutputStream certOutputStream = new FileOutputStream(file);
        // OutputStreamWriter without a charset uses the platform default. Closing the PEMWriter
        // closes it and the file stream too.
        final PEMWriter pemWrt = new PEMWriter(new OutputStreamWriter(certOutputStream));
        pemWrt.writeObject(request);
        pemWrt.close();
    }

    /**
     * Magic method which reads file using PEMReader which expects PEM-style file
     * if data in the input file are not compliant with PEM , the exception will be thrown
     *
     * @param file    the File where data are stored
     * @throws IOException
     */
    public static PKCS10CertificationRequest readCertificateRequest (File file)
            throws IOException {

        final FileReader fileReader = new FileReader(file);
        PEMReader pemReader = new PEMReader(fileReader);
        // Only the first PEM object is read. If it is not a certification request, the cast throws
        // ClassCastException.
        Object obj = pemReader.readObject();
        pemReader.close();
        return (PKCS10CertificationRequest) obj;
    }

    public static void writeCertificateRequest(PKCS10CertificationRequest request, Writer w)
            throws IOException {

        // Closing the PEMWriter also closes the caller's Writer, so it cannot be written to
        // afterwards.
        final PEMWriter pemWrt = new PEMWriter(w);
        pemWrt.writeObject(request);
        pemWrt.close();
    }

    public static PKCS10CertificationRequest readCertificateRequest (Reader r)
            throws IOException {

        // Closing the PEMReader also closes the caller's Reader.
        PEMReader pemReader = new PEMReader(r);
        Object obj = pemReader.readObject();
        pemReader.close();
        return (PKCS10CertificationRequest) obj;
    }


}
