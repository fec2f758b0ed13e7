/*
 * Request sending certificate request text under "cert_body" with an auth code.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class SignCertificateRequest extends GenericRequest {
    @SerializedName("cert_body")
    public String certRequest;

    @SerializedName("auth_code")
    public String authCode;

}
