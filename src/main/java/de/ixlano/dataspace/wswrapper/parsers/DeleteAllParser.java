/*
 * Interprets the reply to a bulk delete and records per-folder results in the SelectedNodes given.
 * The top-level error code, with missing or empty counting as 0, is the return value. Code 14
 * flags each folder named in body.non_empty through setNotEmpty(true), looked up in the map from
 * nodes.getFolderNodes() by the string form of each entry. Code 18 passes the reply and the same
 * nodes to MultiErrorParser.parseMultipleErrorResponse.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import android.text.TextUtils;

import de.ixlano.dataspace.util.SelectedNodes;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Node;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAllParser {

    public static int parseDeleteAllResponse(String result, SelectedNodes nodes) {
        int return_int = Util.Errors.ERROR_WS_RESPONSE_NULL;
        // Fetched before the null check, so nodes must be non-null even for a null reply.
        HashMap<String, Node> resultHash = nodes.getFolderNodes();
        if (result != null) {
            try {
                JSONObject _obj = new JSONObject(result);
                String errorCode = "0";
                try {
                    if (_obj.has("error")) {
                        errorCode = _obj.getString("error");
                        if (errorCode.equals("")) {
                            errorCode = "0";
                        }
                    }
                    if (!TextUtils.isEmpty(errorCode)) {
                        try {
                            return_int = Integer.parseInt(errorCode);

                        }
                        catch (NumberFormatException e) {
                            // A non-numeric code leaves ERROR_WS_RESPONSE_NULL, which still goes
                            // through the switch.
                            Util.logE(DeleteAllParser.class, Util.getStackTrace(e));
                        }
                        switch (return_int) {
                            case 14:
                                // A missing body or non_empty throws; the catch below then returns
                                // the Util.getErrorCodeFromException code instead of 14.
                                JSONObject obj = _obj.getJSONObject("body");
                                if (obj != null) {
                                    JSONArray array = obj.getJSONArray("non_empty");
                                    for (int i = 0; i < array.length(); i++) {
                                        // Ids absent from the map are skipped; non_empty
                                        // ["12","40"] with only "12" in the map flags one node.
                                        if (resultHash.containsKey(array.get(i).toString())) {

                                            resultHash.get(array.get(i).toString()).setNotEmpty(true);
                                            Util.logD(DeleteAllParser.class, "NOT EMPTY: " + array.get(i));
                                        }
                                    }
                                }
                                break;

                            case 18:
                                MultiErrorParser.parseMultipleErrorResponse(_obj, nodes);
                                break;
                            default:
                                break;
                        }

                        // Returns the parsed code, 0 included for success.
                        return return_int;
                    }
                }
                catch (JSONException e) {
                    // Covers failures while reading error and while reading the code 14 payload.
                    Util.logE(DeleteAllParser.class, Util.getStackTrace(e));
                    return_int = Util.getErrorCodeFromException(e);
                    return return_int;
                }
                try {
                    JSONObject obj = _obj.getJSONObject("body");
                    if (obj != null) {
                        result = obj.getString("status");
                        try {
                            return_int = Integer.parseInt(result);

                        }
                        catch (NumberFormatException e) {
                            Util.logE(DeleteAllParser.class, Util.getStackTrace(e));
                        }
                    }
                }
                catch (JSONException e) {

                }
            }
            catch (JSONException e1) {
                // Malformed JSON maps through Util.getErrorCodeFromException.
                Util.logE(DeleteAllParser.class, Util.getStackTrace(e1));
                return_int = Util.getErrorCodeFromException(e1);
            }
        }
        return return_int;
    }

}
