/*
 * Request that stores a file key; the file is named by path and a nullable fileID, with auth_code
 * and user_login sent alongside.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class SetFileKeyRequest extends GenericRequest {

    @SerializedName("filekey")
    public String fileKey;

    @SerializedName("file_path")
    public String filePath;

    @SerializedName("fileID")
    public Long fileId;

    @SerializedName("auth_code")
    public String authCode;

    @SerializedName("user_login")
    public String userLogin;

}
