/*
 * Builds the list of Texte entries from the texte array of a texts response, stores it on the User
 * and returns whether the body could be read. On failure the user's error code comes from the
 * top-level error field, where a missing or empty value gives 0.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Texte;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TexteParser {
	//parse the texts response
	public static boolean parseTexte(String response, User user){
		boolean status = false;
		// A null response returns false without touching the user's error.
		if(response != null){
			try{
				JSONObject jsonObject = new JSONObject(response);
				try{
					JSONObject jsonBody = jsonObject.getJSONObject("body");
					if (jsonBody != null){
						JSONArray arr = jsonBody.getJSONArray("texte");
						// Every entry needs bez, text, tnr and lnr, and one missing key aborts the
						// loop before setTexts, so the user keeps its previous texts; an empty
						// array still counts as success.
						if(arr != null && arr.length()>0) {						
							JSONObject obj;						
							ArrayList<Texte> texts = new ArrayList<Texte>();
							for (int i =0; i<arr.length(); i++){
								obj = arr.getJSONObject(i);
								Texte texte = new Texte();
								texte.setBez(obj.getString("bez"));
								texte.setText(obj.getString("text"));
								texte.setTnr(obj.getString("tnr"));
								texte.setLnr(obj.getString("lnr"));
								texts.add(texte);						
							}	
							user.setTexts(texts);			
						}
						status = true;	
					}
				}catch(JSONException e){
					Util.logE(TexteParser.class, Util.getStackTrace(e));
				}
				if(!status){
						user.setError(Util.Errors.ERROR_MISSING_WS_VALUES);
						try{
							String result;
							if(jsonObject.has("error")){
								result = jsonObject.getString("error");
								if (result.equals("")){result = "0";}
							}else{
								result = "0";
							}
							user.setError(Integer.parseInt(result));
							Util.logW(TexteParser.class,"ParsingTexte ERROR: " + jsonObject.optString("error"));
						} catch(NumberFormatException e2){
							Util.logE(TexteParser.class,Util.getStackTrace(e2));
						}
					}
			} catch(JSONException e){
				user.setError(Util.Errors.ERROR_JSON_EXCEPTION);
			}	
		}
		return status;
	}
}
