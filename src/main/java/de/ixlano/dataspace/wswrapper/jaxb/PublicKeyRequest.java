/*
 * Public-key request for the user named in "username".
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class PublicKeyRequest extends GenericRequest {
    @SerializedName("username")
    public String username;
}
