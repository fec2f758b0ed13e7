/*
 * Reduces a generic web-service reply to one int. The top-level error field decides it: a missing
 * or empty value counts as 0, a numeric one is returned as is, and a non-numeric one leaves
 * ERROR_WS_RESPONSE_NULL. Replies that are not JSON objects map through
 * Util.getErrorCodeFromException.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import android.text.TextUtils;

import de.ixlano.dataspace.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralResponseParser {

    public static int parseGeneralResponse(String result) {

        // Also the answer for a null reply.
        int return_int = Util.Errors.ERROR_WS_RESPONSE_NULL;

        if (result != null) {
            try {
                JSONObject _obj = new JSONObject(result);
                String errorCode = "0";
                try {
                    if (_obj.has("error")) {
                        // For example {"error":"5"} returns 5, and {} or {"error":""} return 0.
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
                            // A value like "x" is only logged, so the initial
                            // ERROR_WS_RESPONSE_NULL is returned.
                            Util.logE(GeneralResponseParser.class, Util.getStackTrace(e));
                        }

                        return return_int;
                    }
                }
                catch (JSONException e) {
                    // A failure reading error returns the Util.getErrorCodeFromException code at
                    // once.
                    Util.logE(GeneralResponseParser.class, Util.getStackTrace(e));
                    return_int = Util.getErrorCodeFromException(e);
                    return return_int;
                }
                try {
                    JSONObject obj = _obj.getJSONObject("body");
                    if (obj != null) {
                        try {
                            result = obj.getString("status");
                            try {
                                return_int = Integer.parseInt(result);

                                return return_int;
                            }
                            catch (NumberFormatException e) {
                                Util.logE(GeneralResponseParser.class, Util.getStackTrace(e));
                            }
                        }
                        catch (JSONException e) {
                            try {

                                obj.getString("fileID");

                                return_int = Util.Errors.OK;

                                return return_int;
                            }
                            catch (JSONException e1) {

                            }
                        }
                    }
                }
                catch (JSONException e) {

                }
            }
            catch (JSONException e1) {
                // Covers text that does not parse as a JSON object.
                Util.logE(GeneralResponseParser.class, Util.getStackTrace(e1));
                return_int = Util.getErrorCodeFromException(e1);
            }
        }
        return return_int;
    }
}
