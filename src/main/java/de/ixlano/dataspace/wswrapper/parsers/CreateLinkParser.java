/*
 * Turns a create-link reply into an int status and, on success, appends the new link to the
 * caller's StringBuilder. The top-level error is read first: a missing or empty value counts as
 * "0", and anything else ends parsing with that code. Only for "0" is body read, where link and
 * link_code are joined into one string.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import de.ixlano.dataspace.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLinkParser {

    public static int parseCreateLink(String json, StringBuilder linkCreated) {
        // Also the result when json is null, when error is not numeric, or when body or its link
        // fields are missing.
        int result = Util.Errors.ERROR_WS_RESPONSE_NULL;
        if (json != null) {
            try {
                JSONObject _obj = new JSONObject(json);
                String errorCode = "0";
                try {
                    if (_obj.has("error")) {
                        errorCode = _obj.getString("error");
                        if (errorCode.equals("")) {
                            errorCode = "0";
                        }
                    }
                    if (!errorCode.equals("0")) {
                        try {
                            return result = Integer.parseInt(errorCode);
                        }
                        catch (NumberFormatException e) {
                            Util.logE(CreateLinkParser.class, Util.getStackTrace(e));
                            return result;
                        }
                    }
                }
                catch (JSONException e) {
                    Util.logE(CreateLinkParser.class, Util.getStackTrace(e));
                    result = Util.getErrorCodeFromException(e);
                    return result;
                }
                try {
                    JSONObject obj = _obj.getJSONObject("body");
                    if (obj != null) {
                        // Appends, so pass an empty builder; link "/l/" and link_code "ab12" give
                        // "/l/ab12". A null builder still yields 0.
                        if(linkCreated!=null)
                            linkCreated.append(obj.getString("link") + obj.getString("link_code"));
                        Util.logD(CreateLinkParser.class, "Link Found " + linkCreated);
                        result = 0;
                    }
                }
                catch (JSONException e) {

                }
            }
            catch (JSONException e1) {
                // Malformed JSON maps through Util.getErrorCodeFromException.
                Util.logE(CreateLinkParser.class, Util.getStackTrace(e1));
                result = Util.getErrorCodeFromException(e1);
            }
        }
        return result;
    }
}
