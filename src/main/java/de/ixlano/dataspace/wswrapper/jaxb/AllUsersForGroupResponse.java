/*
 * Gson envelope whose "body" key holds one group's user list.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

public class AllUsersForGroupResponse {
    @SerializedName("body")
    public AllUsersForGroupResponseBody body;
}
