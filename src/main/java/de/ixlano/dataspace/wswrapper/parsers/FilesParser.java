/*
 * Builds the user's file tree and group map from a files-listing reply. parseFiles reads total and
 * used space, hands the groups array to parseGroups and the nodes array to parseNode, which calls
 * itself for each folder's own nodes. On failure the user's error field is set instead, so callers
 * check the boolean and then the user's error. Missing node fields get defaults, 0 or an empty
 * string, while missing group fields become null.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilesParser {

    /**
     * Returns true only when space values, groups and nodes all parse; a later failure can leave
     * the earlier setters already applied.
     */
    public static boolean parseFiles(String result, User user) {
        boolean ret = false;
        try {
            JSONObject _obj = new JSONObject(result);
            try {
                JSONObject obj = _obj.getJSONObject("body");
                if (obj != null) {
                    Util.logV(FilesParser.class, "TOTAL Space: " + obj.getString("total_space"));
                    user.setFilesTotalSpace(obj.getLong("total_space"));
                    Util.logV(FilesParser.class, "USED Space: " + obj.getString("used_space"));
                    user.setFilesUsedSpace(obj.getLong("used_space"));

                    JSONArray groups = obj.getJSONArray("groups");
                    parseGroups(groups, user);
                    // Top-level nodes are parsed with no parent name.
                    user.setFiles(parseNode(obj.getJSONArray("nodes"), null));
                    // Called only after the whole tree is built, so a reply that fails to parse is
                    // never saved.
                    Util.saveLocal(result, "LastFileTree");
                    return true;
                }
            }
            catch (JSONException e) {
                Util.logE(FilesParser.class, Util.getStackTrace(e));
            }
            // Fallback error: a numeric error field replaces it, an empty one gives 0, and a
            // non-numeric one keeps it.
            user.setError(Util.Errors.ERROR_MISSING_WS_VALUES);
            try {
                String errorCode = "0";
                if (_obj.has("error")) {
                    errorCode = _obj.getString("error");
                    if (errorCode.equals("")) {
                        errorCode = "0";
                    }
                }
                user.setError(Integer.parseInt(errorCode));
                Util.logW(FilesParser.class, "ParseFiles ERROR: " + _obj.getString("error"));
            }
            catch (NumberFormatException e) {
                Util.logE(FilesParser.class, Util.getStackTrace(e));
            }
        }
        catch (JSONException JSONE) {
            // Reached when result is not a JSON object or the error key cannot be read.
            user.setError(Util.Errors.ERROR_JSON_EXCEPTION);
        }
        return ret;
    }

    /**
     * Returns null for a null array and an empty list for an empty one; otherwise one Node per
     * element in array order.
     */
    private static ArrayList<Node> parseNode(JSONArray array, String parentName) throws JSONException {
        ArrayList<Node> nodes;
        if (array == null) return null;
        else nodes = new ArrayList<Node>();
        if (array.length() == 0) return nodes;
        Node newNode;

        for (int i = 0; i < array.length(); i++) {

            JSONObject obj = array.getJSONObject(i);
            newNode = new Node(obj.has("type") ? obj.getString("type") : "");
            newNode.setFile_size(obj.has("file_size") ? obj.getLong("file_size") : 0);
            newNode.setParent(obj.has("parent") ? obj.getInt("parent") : 0);
            newNode.setName((obj.has("name")) ? obj.getString("name") : "");
            newNode.setGroupPk(obj.has("group_pk") ? obj.getInt("group_pk") : 0);
            newNode.setEncrypted(obj.has("encrypted") ? obj.getInt("encrypted") : 0);
            // isFolder() on the type string picks the branch; a folder without a nodes array
            // throws, aborting the whole parseFiles call.
            if (newNode.isFolder()) {
                newNode.setIs_group(obj.has("is_group") ? obj.getInt("is_group") : 0);
                newNode.setIsAssigned(obj.has("is_assigned") ? obj.getInt("is_assigned") : 0);
                newNode.setNodesList(parseNode(obj.getJSONArray("nodes"), newNode.getName()));
            }
            else {
                // File-only fields; folders never receive fileID, expiration date, classification
                // or comment.
                newNode.setFileID(obj.has("fileID") ? obj.getInt("fileID") : 0);
                newNode.setExpiration_date(obj.has("expiration_date") ? obj.getString("expiration_date") : "");
                // "1900-01-01" stands for "no expiration date"
                if (newNode.getExpiration_date().equals("1900-01-01")) newNode.setExpiration_date(null);
                newNode.setClassification(obj.has("classification") ? obj.getInt("classification") : 0);
                newNode.setLog_me(obj.has("log_me") ? obj.getString("log_me") : "");
                newNode.setComment(obj.has("comment") ? obj.getString("comment") : "");
                newNode.setLog_de(obj.has("log_de") ? obj.getString("log_de") : "");
            }
            nodes.add(newNode);
        }
        return nodes;
    }

    /**
     * Builds a new map each call, keyed by group_pk; a repeated group_pk keeps the last group
     * read.
     */
    private static void parseGroups(JSONArray groupsArray, User user) throws JSONException {
        if (groupsArray == null) return;
        HashMap<Integer, Group> groups = new HashMap<Integer, Group>();
        for (int i = 0; i < groupsArray.length(); i++) {
            JSONObject obj = groupsArray.getJSONObject(i);
            Group group = new Group();
            group.setAssignment_pk((obj.has("assignment_pk")) ? obj.getInt("assignment_pk") : null);
            group.setName(obj.has("name") ? obj.getString("name") : null);
            group.setRights((obj.has("rights")) ? obj.getString("rights") : null);
            group.setCustomer_nr((obj.has("customer_nr")) ? obj.getInt("customer_nr") : null);
            group.setGroupPk((obj.has("group_pk")) ? obj.getInt("group_pk") : null);
            group.setEncrypted((obj.has("encrypted")) ? obj.getInt("encrypted") : null);
            group.setCryptoType((obj.has("cryptoType")) ? obj.getInt("cryptoType") : null);
            groups.put(group.getGroupPk(), group);

        }
        // Passes the new map, possibly empty, to the user.
        user.setGroups(groups);
        Util.logI(FilesParser.class, "Goups size " + groups.size());


    }
}
