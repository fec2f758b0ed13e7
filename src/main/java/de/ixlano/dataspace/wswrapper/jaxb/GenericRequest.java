/*
 * Shared request fields: a token and an encryption flag that starts as true.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class GenericRequest {
    @SerializedName("token")
    public String token;

    @SerializedName("encryption")
    public Boolean encryption=true;

}
