/*
 * Fills the user's info list from a reply whose body holds an infolistes array. Each element
 * becomes an InfoList whose fields are copied key by key as text, null where a key is missing, and
 * the finished list goes to user.setInfoListe. An empty array also returns true but leaves the
 * user's list untouched. On failure false is returned and an error is recorded on the user, preset
 * to ERROR_MISSING_WS_VALUES and then replaced from the reply's error field.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.InfoList;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfolisteParser {

    /**
     * A null result returns false and leaves the user unchanged.
     */
    public static boolean parseInfoListe(String result, User user) {

        boolean return_bool = false;
        if (result != null) {
            try {
                JSONObject _obj = new JSONObject(result);
                try {
                    JSONObject obj = _obj.getJSONObject("body");
                    if (obj != null) {
                        // A missing infolistes key throws and counts as failure, unlike an empty
                        // array.
                        JSONArray array = obj.getJSONArray("infolistes");
                        if (array==null||array.length()<=0){
                            return true;
                        }
                        // Built locally and handed over only after the loop, so an unreadable
                        // element leaves no partial list on the user.
                        ArrayList<InfoList> infoListe = new ArrayList<InfoList>();
                        JSONObject listObj;
                        InfoList info;
                        for (int i = 0; i < array.length(); i++) {
                            listObj = array.getJSONObject(i);
                            info = new InfoList();
                             // Every field is optional and read with getString, so the bean only
                             // ever receives text or null.
                             info.setBeschreibung((listObj.has("beschreibung") ? listObj.getString("beschreibung") : null));
                             info.setBez((listObj.has("bez") ? listObj.getString("bez") : null));
                             info.setOpt_value((listObj.has("opt_value") ? listObj.getString("opt_value") : null));
                             info.setPk((listObj.has("pk") ? listObj.getString("pk") : null));
                             info.setReihenfolge((listObj.has("reihenfolge") ? listObj.getString("reihenfolge") : null));
                             info.setValue((listObj.has("value") ? listObj.getString("value") : null));
                             info.setValue_3((listObj.has("value_3") ? listObj.getString("value_3") : null));
                             info.setValue_4((listObj.has("value_4") ? listObj.getString("value_4") : null));
                             info.setValue_5((listObj.has("value_5") ? listObj.getString("value_5") : null));
                             info.setValue_6((listObj.has("value_6") ? listObj.getString("value_6") : null));
                             info.setValue_7((listObj.has("value_7") ? listObj.getString("value_7") : null));
                             info.setValue_8((listObj.has("value_8") ? listObj.getString("value_8") : null));
                             info.setValue_9((listObj.has("value_9") ? listObj.getString("value_9") : null));
                             info.setValue_10((listObj.has("value_10") ? listObj.getString("value_10") : null));
                             info.setValue_11((listObj.has("value_11") ? listObj.getString("value_11") : null));
                             info.setValue_12((listObj.has("value_12") ? listObj.getString("value_12") : null));
                             info.setValue_13((listObj.has("value_13") ? listObj.getString("value_13") : null));
                            infoListe.add(info);
                        }
                        user.setInfoListe(infoListe);
                        return_bool = true;
                        return return_bool;
                    }
                }
                catch (JSONException e) {
                    Util.logE(InfolisteParser.class, Util.getStackTrace(e));
                }
                // Reached when body or infolistes is missing or an element cannot be read; this
                // value survives only when the error field is not numeric.
                user.setError(Util.Errors.ERROR_MISSING_WS_VALUES);
                try {
                    String errorCode = "0";
                    if (_obj.has("error")) {
                        errorCode = _obj.getString("error");
                        if (errorCode.equals("")) {
                            errorCode = "0";
                        }
                    }
                    // For example {"error":"4"} leaves 4 on the user, and an empty error leaves 0.
                    user.setError(Integer.parseInt(errorCode));
                    Util.logW(InfolisteParser.class, "ParsingInfoListe ERROR: " + _obj.getString("error"));
                }
                catch (NumberFormatException e) {
                    Util.logE(InfolisteParser.class, Util.getStackTrace(e));
                }
            }
            catch (JSONException JSONE) {
                // Also reached when result is not a JSON object.
                user.setError(Util.Errors.ERROR_JSON_EXCEPTION);
            }
        }
        return return_bool;
    }

}
