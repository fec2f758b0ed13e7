/*
 * Base reply with the numeric "error" code; 0 when the key is absent.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class GenericResponse {
    @SerializedName("error")
    public int error;
}
