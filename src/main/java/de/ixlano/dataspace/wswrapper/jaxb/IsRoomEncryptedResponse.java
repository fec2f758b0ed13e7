/*
 * Reply flag as a nullable Integer, so a missing isRoomEncrypted stays null, not 0.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class IsRoomEncryptedResponse extends GenericResponse {
    @SerializedName("isRoomEncrypted")
    public Integer isRoomEncrypted;
}
