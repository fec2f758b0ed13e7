/*
 * Request that uploads the public key, held in certificate, under "pubkey" with an auth code.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class SetPublicKeyRequest extends GenericRequest {

    @SerializedName("pubkey")
    public String certificate;

    @SerializedName("auth_code")
    public String authCode;

}
