/*
 * Reply carrying one key as text alongside the inherited error code.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class KeyResponse extends GenericResponse {

    @SerializedName("key")
    public String key;

}
