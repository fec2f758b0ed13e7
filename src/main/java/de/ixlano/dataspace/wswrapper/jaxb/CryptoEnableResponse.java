/*
 * Reply adding a boolean "enable" flag, false when absent, to the error code.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class CryptoEnableResponse extends GenericResponse {
    @SerializedName("enable")
    public boolean enable;
}
