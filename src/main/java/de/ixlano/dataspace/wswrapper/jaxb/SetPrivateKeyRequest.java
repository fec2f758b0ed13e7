/*
 * Request that uploads a private key under "pvtkey" together with an auth code.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class SetPrivateKeyRequest extends GenericRequest {

    @SerializedName("pvtkey")
    public String pvtKey;

    @SerializedName("auth_code")
    public String authCode;

}
