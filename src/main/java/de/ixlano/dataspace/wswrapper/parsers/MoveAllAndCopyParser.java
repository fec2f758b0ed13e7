/*
 * Converts the reply to a move or copy of selected items into an int code. The top-level error
 * field is parsed, with a missing or empty value counting as 0, and returned. Codes 19 and 20 both
 * first pass the whole reply and the SelectedNodes to MultiErrorParser.parseMultipleErrorResponse.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import android.text.TextUtils;

import de.ixlano.dataspace.util.SelectedNodes;
import de.ixlano.dataspace.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveAllAndCopyParser {

    public static int parseMoveAllAndCopyFilesResponse(String result, SelectedNodes selectedNodes) {
        // Also the result for a null reply.
        int return_int = Util.Errors.ERROR_WS_RESPONSE_NULL;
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

                            // The switch sits inside the parse try, so a non-numeric code skips it
                            // and ERROR_WS_RESPONSE_NULL is returned.
                            switch (return_int) {
                                case 19:
                                    MultiErrorParser.parseMultipleErrorResponse(_obj, selectedNodes);
                                    break;
                                // Takes the same path as 19; {"error":"20"} calls the multi-error
                                // parser once and returns 20.
                                case 20:
                                    MultiErrorParser.parseMultipleErrorResponse(_obj, selectedNodes);
                                    break;
                                default:
                                    break;
                            }
                        }
                        catch (NumberFormatException e) {
                            Util.logE(MoveAllAndCopyParser.class, Util.getStackTrace(e));
                        }

                        // Returns the code, 0 included for success.
                        return return_int;
                    }
                }
                catch (JSONException e) {
                    // A failure reading error returns the Util.getErrorCodeFromException code.
                    Util.logE(MoveAllAndCopyParser.class, Util.getStackTrace(e));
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
                            Util.logE(MoveAllAndCopyParser.class, Util.getStackTrace(e));
                        }
                    }
                }
                catch (JSONException e) {

                }
            }
            catch (JSONException e1) {
                // Text that is not a JSON object is mapped the same way.
                Util.logE(MoveAllAndCopyParser.class, Util.getStackTrace(e1));

                return_int = Util.getErrorCodeFromException(e1);
            }
        }
        return return_int;

    }
}
