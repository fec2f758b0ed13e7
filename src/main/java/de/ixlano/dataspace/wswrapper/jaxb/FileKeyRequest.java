/*
 * Key request for one file, sent with path, fileID (0 if unset) and an optional roomId.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class FileKeyRequest extends GenericRequest {

    @SerializedName("file_path")
    public String filePath;

    @SerializedName("fileID")
    public long fileId;

    @SerializedName("roomId")
    public Long roomId;

}
