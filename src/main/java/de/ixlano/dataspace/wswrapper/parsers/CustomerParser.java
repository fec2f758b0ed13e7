/*
 * Reads the reply to a customer-number update as one int. A numeric body.status wins and is
 * returned at once; otherwise the top-level error is parsed, with a missing or empty value
 * counting as 0.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import de.ixlano.dataspace.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerParser {

    public static int parseUpdateCustomerNr(String result) {

        int return_int = Util.Errors.ERROR_WS_RESPONSE_NULL;
        Util.logE(CustomerParser.class, "parseUpdateCustomerNr");
        Util.logE(CustomerParser.class, "" + result);
        if (result != null) {
            try {
                JSONObject _obj = new JSONObject(result);
                try {
                    JSONObject obj = _obj.getJSONObject("body");
                    if (obj != null) {
                        // Reuses the result parameter for the status text; the raw JSON is no
                        // longer needed.
                        result = obj.getString("status");
                        try {
                            return_int = Integer.parseInt(result);

                            return return_int;
                        }
                        catch (NumberFormatException e) {
                            Util.logE(CustomerParser.class, Util.getStackTrace(e));
                        }
                    }
                }
                catch (JSONException e) {

                }
                // Reached when body or status is missing or status is not numeric; e.g.
                // {"error":"7"} gives 7 and {} gives 0.
                String errorCode = "0";
                if (_obj.has("error")) {
                    errorCode = _obj.getString("error");
                    if (errorCode.equals("")) {
                        errorCode = "0";
                    }
                }
                try {
                    return_int = Integer.parseInt(errorCode);
                }
                catch (NumberFormatException e) {
                    // A non-numeric error leaves ERROR_WS_RESPONSE_NULL.
                    Util.logE(CustomerParser.class, Util.getStackTrace(e));
                }
            }
            catch (JSONException e) {
                // Malformed JSON maps through Util.getErrorCodeFromException.
                Util.logE(CustomerParser.class, Util.getStackTrace(e));
                return_int = Util.getErrorCodeFromException(e);
            }
        }
        return return_int;

    }
}
