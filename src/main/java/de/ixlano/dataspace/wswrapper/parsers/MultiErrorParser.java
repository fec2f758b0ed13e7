/*
 * Applies per-item error codes from a batch response to file and folder nodes that are already in
 * SelectedNodes. Each entry in body.files is matched to a file node by its numeric id, and each
 * entry in body.folders to a folder node by its name. No nodes are created here. A missing body,
 * files or folders array throws JSONException to the caller.
 */
package de.ixlano.dataspace.wswrapper.parsers;

import de.ixlano.dataspace.util.SelectedNodes;
import de.ixlano.dataspace.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiErrorParser {

	public static void parseMultipleErrorResponse(JSONObject jsonObjectFullResponse, SelectedNodes nodes ) throws JSONException {
		JSONObject jsonObj = jsonObjectFullResponse.getJSONObject("body");
		JSONArray filesArr = jsonObj.getJSONArray("files");
		JSONArray foldersArr = jsonObj.getJSONArray("folders");
		Util.logI(MultiErrorParser.class, filesArr+"");
		Util.logI(MultiErrorParser.class, foldersArr+"");
		String result;
		for(int i=0;i<filesArr.length();i++){
			JSONObject obj = filesArr.getJSONObject(i);
			int fileID=obj.getInt("id");
			if(obj.has("error")){
				result = obj.getString("error");
				// A missing or empty error value is stored as code 0, but the node is still
				// flagged as having an error.
				if (result.equals("")){result = "0";}
			}else{
				result = "0";
			}
			int error = Integer.parseInt(result);
			nodes.getFileNodes().get(fileID).setError(error);
			nodes.getFileNodes().get(fileID).setHasError(true);
		}
		
		for(int i=0;i<foldersArr.length();i++){
			JSONObject obj = foldersArr.getJSONObject(i);
			String folderName=obj.getString("name");
			if(obj.has("error")){
				result = obj.getString("error");
				if (result.equals("")){result = "0";}
			}else{
				result = "0";
			}
			int error = Integer.parseInt(result);
			nodes.getFolderNodes().get(folderName).setError(error);
			nodes.getFolderNodes().get(folderName).setHasError(true);
		}
	}
}
