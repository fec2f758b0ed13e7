/*
 * Holds one target for the viewer, either a Node shown as a file or a URL with a view type, plus a
 * title. addViewData sets the target, and clear resets everything to NONE and empty strings. The
 * static checks decide from the file extension alone, ignoring case, whether a node can be shown
 * at all.
 */
package de.ixlano.dataspace.util;

import android.text.TextUtils;

import de.ixlano.dataspace.wswrapper.beans.Node;

/**Describes what is to be shown in the viewer: either a file {@link Node} or a web url.
 *
 */
public class InfoViewNode {
	
	/**
	 * isSupportedByInfoView checks these lists in the order image, text, html; the entries have no
	 * leading dot.
	 */
	private static String[]  extensionsImg = {"jpg" ,"png", "gif", "jpeg", "bmp"};
	private static String[]  extensionsTxt = {"txt", "php", "aspx", "c", "cpp", "java"};
	private static String[]  extensionsHtml = {"html"};
	
	public enum VIEW_TYPE{
		NONE,
		FILE,
		WEB_VIEW
	}
	
	/**
	 * Null until addViewData or clear runs, so isFile is false on a new instance.
	 */
	private VIEW_TYPE viewType;
	private Node node;
	private String url="";
	private String title="";
	
	public void addViewData(Node node){
		// Stores the result of node.simpleClone(); url and title keep their previous values.
		this.node = node.simpleClone();
		viewType = VIEW_TYPE.FILE;
	}
	
	public void addViewData(VIEW_TYPE viewType, String url){
		// Leaves node untouched, so a node set earlier is still returned by getNode.
		this.viewType = viewType;
		this.url = url;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getTitle(){
		return title;
	}
	
	public boolean isFile(){
		return viewType == VIEW_TYPE.FILE;
	}
	
	public VIEW_TYPE getViewType(){
		return viewType;
	}
	
	public Node getNode(){
		return node;
	}
	
	public String getWebUrl(){
		return url;
	}
	
	public void clear(){
		viewType = VIEW_TYPE.NONE;
		node = null;
		url = "";
		title = "";
	}
	
	public static boolean isSupportedByInfoView(Node node){
		boolean isSupported = false;
		
		// Tries the image, text and html lists in turn. For example "PNG" matches the image list,
		// "pdf" matches none and gives false, and an empty extension gives false without any
		// lookup.
		String ext = Util.getExtension(node.getName());
		if(!TextUtils.isEmpty(ext)){
			isSupported = isImageFile(ext);
			if(!isSupported)
				isSupported = isTextFile(ext);
			
			if(!isSupported)
				isSupported = isHtmlFile(ext);
		}
		
		return isSupported;
		
	}
	
	public static boolean isImageFile(String extension){
		// Null or empty input returns false before the scan; otherwise the first case-insensitive
		// match ends the loop.
		if(!TextUtils.isEmpty(extension)){
			boolean isImage = false;
			
			for(int i=0; i< extensionsImg.length; i++){
				if(extensionsImg[i].equalsIgnoreCase(extension)){
					isImage = true;
					break;
				}
			}

			return isImage;
		}
		
		return false;
	}
	
	public static boolean isTextFile(String extension){
		if(!TextUtils.isEmpty(extension)){
			boolean isText = false;
			
			for(int i=0; i< extensionsTxt.length; i++){
				if(extensionsTxt[i].equalsIgnoreCase(extension)){
					isText = true;
					break;
				}
			}

			return isText;
		}
		
		return false;
	}
	
	public static boolean isHtmlFile(String extension){
		if(!TextUtils.isEmpty(extension)){
			boolean isHtml = false;
			
			for(int i=0; i< extensionsHtml.length; i++){
				if(extensionsHtml[i].equalsIgnoreCase(extension)){
					isHtml = true;
					break;
				}
			}

			return isHtml;
		}
		
		return false;
	}
	
}
