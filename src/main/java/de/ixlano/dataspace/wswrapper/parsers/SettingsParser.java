/*
 * Fills a User with the languages, settings and customers lists read from the body of a settings
 * response, and returns true once the body has been found. Each list is parsed in its own try
 * block, so a bad entry in one list is logged and the other lists are still read. When the body is
 * missing, the user's error code is taken from the top-level error field instead.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Customer;
import de.ixlano.dataspace.wswrapper.beans.Language;
import de.ixlano.dataspace.wswrapper.beans.Settings;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsParser {
	/*
	 * Parses the settings response of the web service
	 */
	public static boolean parseSettings(String response, User user) {	
		// Stays false unless the body object was read; a failure inside one of the three lists
		// does not clear it.
		boolean status = false;
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray arr = null;
			try{
				JSONObject obj = jsonObject.getJSONObject("body");
				if(obj != null){					
					try{
						arr = obj.getJSONArray("languages");
						// An absent or empty languages array leaves the user's current languages
						// untouched, and the list is only assigned after every entry has parsed,
						// so a failing entry never installs a partial list.
						if(arr != null && arr.length()>0) {			
							ArrayList<Language> languages = new ArrayList<Language>();
							for (int i =0; i<arr.length(); i++){
								JSONObject innerObj = arr.getJSONObject(i);
								Language lng = new Language();
								lng.setName(innerObj.getString("name"));
								lng.setNumber(innerObj.getInt("lnr"));
								languages.add(lng);
							}	
							user.setLanguages(languages);
						}			
					}
					catch(Exception e){
						Util.logE(SettingsParser.class,Util.getStackTrace(e));
					}

					try{
						arr = obj.getJSONArray("settings");
						if(arr != null && arr.length()>0) {			
							ArrayList<Settings> settings = new ArrayList<Settings>();
							JSONObject innerObj;
							for (int i=0; i<arr.length(); i++){
								innerObj = arr.getJSONObject(i);
								Settings st = new Settings();								
								st.setBez(innerObj.has("bez")?innerObj.getString("bez"):null);
								st.setDefault_value(innerObj.has("default_value")?innerObj.getString("default_value"):null);
								st.setDescription(innerObj.has("description")?innerObj.getString("description"):null);
								st.setId(innerObj.has("Id")?innerObj.getInt("Id"):null);
								settings.add(st);
							}	
							user.setSettings(settings);
						}			
					}
					catch(Exception e){
						Util.logE(SettingsParser.class,Util.getStackTrace(e));
					}

					// Unlike languages and settings, customers are always assigned, so a missing
					// array or a failing entry leaves the user with an empty or partly filled
					// list; a missing customer_nr is stored as -1.
					ArrayList<Customer> customers = new ArrayList<Customer>();				
					try{
						Util.logD(SettingsParser.class, "CUSTOMERS: " + obj.getJSONArray("customers").toString());
						arr = obj.getJSONArray("customers");
						if(arr != null && arr.length()>0) {							
							JSONObject innerObj;
							for (int i =0; i<arr.length(); i++){
								innerObj = arr.getJSONObject(i);
								Customer cs = new Customer();
								cs.setName(innerObj.has("name")?innerObj.getString("name"):null);
								cs.setNumber(innerObj.has("customer_nr")?innerObj.getInt("customer_nr"):-1);
								cs.setType(innerObj.has("type")?innerObj.getString("type"):null);
								customers.add(cs);						
							}	
						}			
					}
					catch(Exception e){
						Util.logE(SettingsParser.class,Util.getStackTrace(e));
					}
					user.setCustomers(customers);
				}
				status = true;
			} catch(JSONException e)
			{
				Util.logE(SettingsParser.class,Util.getStackTrace(e));
				// Set first as a fallback that stays only if the error field holds non-numeric
				// text; a missing or empty error field gives code 0, and a value such as "12"
				// gives 12.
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
					Util.logW(SettingsParser.class,"ParseSettings ERROR: " + jsonObject.optString("error"));
				} catch(NumberFormatException e2){
					Util.logE(SettingsParser.class,Util.getStackTrace(e2));
				}					
			}	
		} catch (JSONException e){
			// Reached when the response is not valid JSON, or when reading the error field itself
			// throws.
			user.setError(Util.getErrorCodeFromException(e));
		}
		return status;
	}	
}
