/*
 * Static helpers that wrap Base64 text into 64-character CR-LF lines, and that add or remove the
 * BouncyCastle provider by its name "BC" in the JVM-wide provider list.
 */
package eu.symevia.sds.crypto.utils;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Utils {


    /**
     * Insert CR-LF characters at proper places in a Base64 string.
     *
     * @param base64In Base64 string to have CR-LFs inserted at appropriate places.
     * @return a new string with CR-LF inserted.
     */
    public static String formatBase64String(String base64In) {

        final int lineLength = 64;
        final String LINE_SEPARATOR = "\r\n";

        StringBuilder sb = new StringBuilder(base64In);
        int total_length = base64In.length();

        // Each insert shifts the rest right by two, so the next break is 66 past the last. For 130
        // characters, breaks go at 64 and 130, giving 64, CR-LF, 64, CR-LF, 2. For exactly 128
        // characters, one break at 64 and no trailing separator.
        int i = lineLength;
        while (i < total_length) {
            sb.insert(i, LINE_SEPARATOR);
            total_length += LINE_SEPARATOR.length();
            i = i + lineLength + LINE_SEPARATOR.length();
        }
        
        return sb.toString();
    }

    /**
     * Check the existence of the BouncyCastle provider "BC" and try
     * to register it if missing.
     *
     * @return true if BouncyCastle provider successfuly found or registered, false otherwise
     */
    public static boolean registerBCProvider() {

        String bcProviderName = "BC";

        Provider bcProvider = Security.getProvider(bcProviderName);
        boolean success = (bcProvider != null);

        if (!success) { //   insert the BouncyCastle provider
            // The provider is looked up again afterwards, so the result reports whether "BC" is
            // really registered now.
            Security.addProvider(new BouncyCastleProvider());
            bcProvider = Security.getProvider(bcProviderName);
            success = (bcProvider != null);
        }

        
        return success;
    }

    public static void unRegisterBCProvider() {

        String bcProviderName = "BC";

        Provider bcProvider = Security.getProvider(bcProviderName);
        // Removal affects every user of the provider in this JVM, and runs only when "BC" is
        // present.
        if (bcProvider != null) { //   remove the BouncyCastle provider
            Security.removeProvider(bcProviderName);
        }


    }
}
