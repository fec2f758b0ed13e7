/*
 * Reads the server-assigned file id from an upload response into the LocalFile and returns
 * Util.Errors.OK, or otherwise returns an error code.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadParser {
	public static int parseUploadResult(String response, LocalFile localFile) {
		// Returned unchanged for a null response, and also when the error field holds non-numeric
		// text.
		int status = Util.Errors.ERROR_WS_RESPONSE_NULL;
		if(response != null){
			try{
				JSONObject jsonObject = new JSONObject(response);
				try{
					JSONObject jsonObj = jsonObject.getJSONObject("body");
					if(jsonObj != null){
						String value = jsonObj.getString("fileID");
						try{										
							localFile.setWsID(Integer.parseInt(value));
							return Util.Errors.OK;
						} catch(NumberFormatException e){
							Util.logE(UploadParser.class,Util.getStackTrace(e));
						}	
					}
				} catch(JSONException e){
					Util.logE(UploadParser.class,Util.getStackTrace(e));
				}
				// Reached when body or fileID is missing or fileID is not a number; a missing or
				// empty error field then yields 0.
				String result;
				if(jsonObject.has("error")){
					result = jsonObject.getString("error");
					if (result.equals("")){result = "0";}
				}else{
					result = "0";
				}
				try{
					status = Integer.parseInt(result);
				} catch(NumberFormatException e){
					Util.logE(UploadParser.class,Util.getStackTrace(e));
				}
			} catch(JSONException e){
				Util.logE(UploadParser.class,Util.getStackTrace(e));
				status = Util.getErrorCodeFromException(e);
			}
		}
		return status;
	}
}
