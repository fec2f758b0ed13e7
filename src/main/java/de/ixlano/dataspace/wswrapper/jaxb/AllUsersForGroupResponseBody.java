/*
 * Gson payload under "body": the "users" array as User beans, null when the key is absent.
 */
package de.ixlano.dataspace.wswrapper.jaxb;

import com.google.gson.annotations.SerializedName;

import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.ArrayList;

public class AllUsersForGroupResponseBody {
    @SerializedName("users")
    public ArrayList<User> users;

}
