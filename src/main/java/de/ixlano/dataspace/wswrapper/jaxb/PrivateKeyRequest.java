/*
 * Private-key request carrying an auth code and an optional room id.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class PrivateKeyRequest extends GenericRequest {

    @SerializedName("authcode")
    public String authCode;

    @SerializedName("roomId")
    public Long roomId;
}
