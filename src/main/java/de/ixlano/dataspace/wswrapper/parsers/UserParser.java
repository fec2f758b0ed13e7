/*
 * Turns user-related web service responses into User objects, lists of users or integer status
 * codes. Each method first tries to read the payload, and when that fails it falls back to the
 * top-level error field, where a missing or empty value is read as 0 and a number is used as the
 * code. parseUserToken and parseUserLogin report failure through the User's error, while the
 * others report it through their return value. The list parsers either add users to a caller-owned
 * list or set them on the current user.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import de.ixlano.dataspace.activities.LoginActivity;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser {
	/**
	 * Returns the non-empty token from the body; an empty or missing token, or a missing body,
	 * returns null and sets the user's error code from the response.
	 */
	public static String parseUserToken(String response, User user) {	
		String token = null;
		try {
			JSONObject jsonObject = new JSONObject(response);
			try{
				JSONObject jsonChildObj = jsonObject.getJSONObject("body");			
				if(jsonChildObj != null){
					token = jsonChildObj.getString("token");
					if (token.length() != 0)
						return token;
				}	
			}catch(JSONException e){
					Util.logE(TexteParser.class, Util.getStackTrace(e));
			}
			// Fallback code that survives only if the error field is non-numeric; otherwise it is
			// replaced, so for example a missing error field gives 0.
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
			} catch(Exception ex){			
				Util.logE(TexteParser.class,Util.getStackTrace(ex));
			}
			token = null;
		} catch (JSONException e) {
			Util.logE(LoginActivity.class, Util.getStackTrace(e));
			// Unparseable JSON: the code is derived from the exception and null is returned.
			user.setError(Util.getErrorCodeFromException(e));
			token = null;
		} 
		return token;
	}
	
	/**
	 * Always returns a new User. Absent keys are set to null, while a key that is present with the
	 * wrong type throws; the fields already set stay on the user, and the error code is then read
	 * from the error field.
	 */
	public static User parseUserLogin(String response) {
		User user = new User();
		try {
			JSONObject jsonObject = new JSONObject(response);
			try{
				JSONObject obj = jsonObject.getJSONObject("body");
				if(obj != null){										
					// Each ternary passes null for an absent key rather than a default value.
					user.setGlobalRights(obj.has("global_rights") ? obj.getString("global_rights") : null);
					user.setMobileLost(obj.has("mobile_lost") ? obj.getBoolean("mobile_lost") : null);
					user.setSurname(obj.has("surname") ? obj.getString("surname") : null);
					user.setLockedForMobile(obj.has("locked_for_mobile") ? obj.getBoolean("locked_for_mobile") : null);
					user.setFirstName(obj.has("firstname") ? obj.getString("firstname") : null);
					user.setLastCustomerNr(obj.has("last_customer")? obj.getInt("last_customer") : null);
					user.setUserNr(obj.has("usernr") ? obj.getInt("usernr") : null);
					user.setUsername(obj.has("username") ? obj.getString("username") : null);
					user.setTitle(obj.has("title") ? obj.getString("title") : null);
					user.setExpirationDate(obj.has("expiration_date") ? obj.getString("expiration_date") : null);
					user.setLockedByAdmin(obj.has("locked_by_admin") ? obj.getBoolean("locked_by_admin") : null);
					user.setSalutation(obj.has("salutation") ? obj.getString("salutation") : null);
					user.setAccountType(obj.has("account_type") ? obj.getInt("account_type") : null);							
					return user;
				}
			}catch(JSONException e){
				Util.logE(TexteParser.class, Util.getStackTrace(e));
			}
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
				Util.logE(TexteParser.class,"User error: " + user.getError());
			} catch(Exception ex){			
				Util.logE(TexteParser.class,Util.getStackTrace(ex));
			}			
		} catch (JSONException e) {
			// If the response is not valid JSON, the blank user is returned and the failure is
			// only logged.
			Util.logE(LoginActivity.class, Util.getStackTrace(e));
		}
		return user;
	}
	
	/**
	 * Returns the numeric status from the body, or an error code: ERROR_WS_RESPONSE_NULL for null,
	 * ERROR_JSON_EXCEPTION for invalid JSON, otherwise the error field's number.
	 */
	public static int parseSignUp(String response) {
		int status = Util.Errors.ERROR_WS_RESPONSE_NULL;
		if(response != null){
			try{
				JSONObject jsonObject = new JSONObject(response);
				// Once the text is valid JSON, this is the result if the body status is unusable
				// and the error field holds non-numeric text.
				status = Util.Errors.ERROR_MISSING_WS_VALUES;
				try{
					JSONObject jsonBody = jsonObject.getJSONObject("body");
					if (jsonBody != null){

							try{										
								return Integer.parseInt(jsonBody.getString("status"));
							} catch(NumberFormatException e){
								Util.logE(LoginActivity.class,Util.getStackTrace(e));
							}				
					
					}
				}catch(JSONException e){
					Util.logE(LoginActivity.class, Util.getStackTrace(e));
				}
				// Logged on every fallback path, including a body status that is not a number.
				Util.logW(LoginActivity.class, "ParsingTexte ERROR: " + jsonObject.optString("error"));
				try{
					String result;
					if(jsonObject.has("error")){
						result = jsonObject.getString("error");
						if (result.equals("")){result = "0";}
					}else{
						result = "0";
					}
					status = Integer.parseInt(result);
				} catch(NumberFormatException e){
					Util.logE(LoginActivity.class,Util.getStackTrace(e));
				}					
			} catch(JSONException e){
				// Also reached when reading the error field throws, since only
				// NumberFormatException is caught around it.
				status = Util.Errors.ERROR_JSON_EXCEPTION;
			}	
		}
		return status;
	}

	/**
	 * Parses body.users into new User objects with their group maps, sets the list on currentUser
	 * and returns 0; on any JSON failure the list is not set and the code comes from the error
	 * field.
	 */
	public static int parseUsersAll(String response, User currentUser) {
		int status = Util.Errors.ERROR_WS_RESPONSE_NULL;
		if(response != null){
			try{
				JSONObject jsonObject = new JSONObject(response);
				try{
					JSONObject jsonBody = jsonObject.getJSONObject("body");
					if (jsonBody != null){
						JSONArray jUsers = jsonBody.getJSONArray("users");
						if(jUsers == null) return Util.Errors.ERROR_MISSING_WS_VALUES;
						ArrayList<User> users = new ArrayList<User>();
						JSONObject jObj, jObjGroup;
						JSONArray jGroups;
						for(int ii = 0; ii < jUsers.length(); ii++){
							User user = new User();
							jObj = jUsers.getJSONObject(ii);
							user.setGlobalRights(jObj.has("global_rights") ? jObj.getString("global_rights") : null);
							user.setMobileLost(jObj.has("mobile_lost") ? jObj.getBoolean("mobile_lost") : null);
							user.setSurname(jObj.has("surname") ? jObj.getString("surname") : null);
							user.setLockedForMobile(jObj.has("locked_for_mobile") ? jObj.getBoolean("locked_for_mobile") : null);
							user.setFirstName(jObj.has("firstname") ? jObj.getString("firstname") : null);
							user.setLastCustomerNr(jObj.has("last_customer")? jObj.getInt("last_customer") : null);
							user.setUserNr(jObj.has("usernr") ?  jObj.getInt("usernr") : null);
							user.setUsername(jObj.has("username") ?  jObj.getString("username") : null);
							user.setTitle(jObj.has("title") ?  jObj.getString("title") : null);
							user.setExpirationDate(jObj.has("expiration_date") ? jObj.getString("expiration_date"): null);
							// The date 1900-01-01 is treated as no expiration date.
							if("1900-01-01".equals(user.getExpirationDate()))
								user.setExpirationDate(null);
							user.setLockedByAdmin(jObj.has("locked_by_admin") ?  jObj.getBoolean("locked_by_admin") : null);
							user.setSalutation(jObj.has("salutation") ? jObj.getString("salutation"): null);
							user.setAccountType(jObj.has("account_type") ? jObj.getInt("account_type") : null);							
							// groups is required: getJSONArray throws when it is absent, which
							// abandons the whole list.
							jGroups  = jObj.getJSONArray("groups");
							HashMap<Integer,Group> groups = null;
							if(jGroups !=null){
								groups = new HashMap<Integer,Group>();
								for(int jj = 0; jj < jGroups.length(); jj++) {
									Group group = new Group();
									jObjGroup = jGroups.getJSONObject(jj);
									group.setAssignment_pk(jObjGroup.getInt("assignment_pk"));
									group.setName(jObjGroup.getString("name"));
									group.setRights(jObjGroup.getString("rights"));
									group.setCustomer_nr(jObjGroup.getInt("customer_nr"));
									group.setGroupPk(jObjGroup.getInt("group_pk"));									
									// Keyed by group_pk, so a later group with the same key
									// replaces an earlier one.
									groups.put(group.getGroupPk(),group);									
								}
							}
							user.setGroups(groups);
							users.add(user);
						}
						// Assigned only after every user has parsed, so a failure never installs a
						// partial list.
						currentUser.setUsers(users);						
						return 0;	
					}
				}catch(JSONException e){
					Util.logE(UserParser.class, Util.getStackTrace(e));
				}
				try{
					String result;
					if(jsonObject.has("error")){
						result = jsonObject.getString("error");
						if (result.equals("")){result = "0";}
					}else{
						result = "0";
					}
					// A non-numeric error keeps the initial ERROR_WS_RESPONSE_NULL, since status
					// is not reset after the JSON parses.
					status = Integer.parseInt(result);
				} catch(Exception e){
					Util.logE(LoginActivity.class,Util.getStackTrace(e));
				}	
			} catch(JSONException e){
				status = Util.Errors.ERROR_JSON_EXCEPTION;
			}	
		}
		return status;
	}

	/**
	 * Appends the users of body.users to the caller's list and returns 0. Nearly every user and
	 * group field is required and there is no inner catch, so any missing key, including body,
	 * returns ERROR_JSON_EXCEPTION; users added before the failing entry stay in usersResult.
	 */
	public static int parseUsersForGroup(String response, List<User> usersResult) {
	int status = Util.Errors.ERROR_WS_RESPONSE_NULL;
	if(response != null){
		try{
			JSONObject jsonObject = new JSONObject(response);
				JSONObject jsonBody = jsonObject.getJSONObject("body");
				if (jsonBody != null){
					JSONArray jUsers = jsonBody.getJSONArray("users");
					if(jUsers == null) return Util.Errors.ERROR_MISSING_WS_VALUES;					
					JSONObject jObj, jObjGroup;
					JSONArray jGroups;
					for(int ii = 0; ii < jUsers.length(); ii++){
						User user = new User();
						jObj = jUsers.getJSONObject(ii);
						user.setGlobalRights(jObj.getString("global_rights"));
						user.setMobileLost(jObj.getBoolean("mobile_lost"));
						user.setSurname(jObj.getString("surname"));
						user.setLockedForMobile(jObj.getBoolean("locked_for_mobile"));
						user.setFirstName(jObj.getString("firstname"));
						user.setLastCustomerNr(jObj.getInt("last_customer"));
						user.setUserNr(jObj.getInt("usernr"));
						user.setUsername(jObj.getString("username"));
						user.setTitle(jObj.getString("title"));
						// expiration_date is the only optional user field here, and unlike
						// parseUsersAll the 1900-01-01 value is kept.
						if (jObj.has("expiration_date"))
						user.setExpirationDate(jObj.getString("expiration_date"));
						user.setLockedByAdmin(jObj.getBoolean("locked_by_admin"));
						user.setSalutation(jObj.getString("salutation"));
						user.setAccountType(jObj.getInt("account_type"));
						jGroups  = jObj.getJSONArray("groups");
						HashMap<Integer,Group> groups = null;
						if(jGroups !=null){
							groups = new HashMap<Integer,Group>();
							for(int jj = 0; jj < jGroups.length(); jj++) {
								Group group = new Group();
								jObjGroup = jGroups.getJSONObject(jj);
								group.setAssignment_pk(jObjGroup.getInt("assignment_pk"));
								group.setName(jObjGroup.getString("name"));
								group.setCustomer_nr(jObjGroup.getInt("customer_nr"));
								group.setGroupPk(jObjGroup.getInt("group_pk"));									
								// Groups here need encrypted instead of rights.
								group.setEncrypted(jObjGroup.getInt("encrypted"));									
								groups.put(group.getGroupPk(),group);									
							}
						}
						user.setGroups(groups);
						usersResult.add(user);
					}
					return 0;	
				}else{	
					Util.logW(LoginActivity.class, "ParsingTexte ERROR: " + jsonObject.getString("error"));
					try{
						String result;
						if(jsonObject.has("error")){
							result = jsonObject.getString("error");
							if (result.equals("")){result = "0";}
						}else{
							result = "0";
						}
						status = Integer.parseInt(result);
					} catch(Exception e){
						Util.logE(LoginActivity.class,Util.getStackTrace(e));
					}							
				}
				
		} catch(JSONException e){
			status = Util.Errors.ERROR_JSON_EXCEPTION;
		}	
	}
	return status;
	}

	/**
	 * Unlike the other list parsers, this reads error and users at the top level, not under body.
	 * The error field is checked first: any non-zero code, including ERROR_WS_RESPONSE_NULL when
	 * the text is non-numeric, is returned before users are read.
	 */
	public static int parseCryptoAdmins(String response, List<User> usersResult) {
		int status = Util.Errors.ERROR_WS_RESPONSE_NULL;
		if(response != null){
			try{
				JSONObject jsonObject = new JSONObject(response);
				String result;
				if(jsonObject.has("error")){
					result = jsonObject.getString("error");
					if (result.equals("")){result = "0";}
				}else{
					result = "0";
				}
				try{
					status = Integer.parseInt(result);
				} catch(Exception e){
					Util.logE(LoginActivity.class,Util.getStackTrace(e));
				}
				if (status != 0) return status;
				JSONArray jUsers = jsonObject.getJSONArray("users");
				if(jUsers == null) return Util.Errors.ERROR_MISSING_WS_VALUES;					
				JSONObject jObj, jObjGroup;
				JSONArray jGroups;
				for(int ii = 0; ii < jUsers.length(); ii++){
					User user = new User();
					jObj = jUsers.getJSONObject(ii);
					user.setGlobalRights(jObj.getString("global_rights"));
					user.setMobileLost(jObj.getBoolean("mobile_lost"));
					user.setSurname(jObj.getString("surname"));
					user.setLockedForMobile(jObj.getBoolean("locked_for_mobile"));
					user.setFirstName(jObj.getString("firstname"));
					user.setLastCustomerNr(jObj.getInt("last_customer"));
					user.setUserNr(jObj.getInt("usernr"));
					user.setUsername(jObj.getString("username"));
					// title, expiration_date and salutation are optional; the remaining user
					// fields must be present.
					if (jObj.has("title"))
						user.setTitle(jObj.getString("title"));
					if (jObj.has("expiration_date"))
						user.setExpirationDate(jObj.getString("expiration_date"));
				
						// Runs for every user regardless of the indentation; only the preceding
						// setExpirationDate is conditional.
						user.setLockedByAdmin(jObj.getBoolean("locked_by_admin"));
					if (jObj.has("salutation"))
						user.setSalutation(jObj.getString("salutation"));
					user.setAccountType(jObj.getInt("account_type"));
					jGroups  = jObj.getJSONArray("groups");
					HashMap<Integer,Group> groups = null;
					if(jGroups !=null){
						groups = new HashMap<Integer,Group>();
						for(int jj = 0; jj < jGroups.length(); jj++) {
							Group group = new Group();
							jObjGroup = jGroups.getJSONObject(jj);
							group.setAssignment_pk(jObjGroup.getInt("assignment_pk"));
							group.setName(jObjGroup.getString("name"));
							group.setCustomer_nr(jObjGroup.getInt("customer_nr"));
							group.setGroupPk(jObjGroup.getInt("group_pk"));									
							group.setEncrypted(jObjGroup.getInt("encrypted"));									
							groups.put(group.getGroupPk(),group);									
						}
					}
					user.setGroups(groups);
					// Users are appended as they are parsed, so a later failing entry leaves the
					// earlier ones in the caller's list and the method returns
					// ERROR_JSON_EXCEPTION.
					usersResult.add(user);
				}
				return 0;	
			} catch(JSONException e){
				status = Util.Errors.ERROR_JSON_EXCEPTION;
			}	
		}
		return status;
	}

}
