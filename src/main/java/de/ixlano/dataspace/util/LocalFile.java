/*
 * Serializable record of a local file: its paths, name, expiry, comment, group pk, wsID, error
 * code and otk bytes. Only nodeToLocalFile and LocalFileToNode link it to Node, and they carry
 * just the file id and the group pk.
 */
package de.ixlano.dataspace.util;

import de.ixlano.dataspace.wswrapper.beans.Node;

import java.io.Serializable;

public class LocalFile implements Serializable {
	/**
	 * Kept fixed so that saved instances still deserialize while the fields stay compatible.
	 */
	private static final long serialVersionUID = -573614657771102270L;
	private String localPath;
	private String name;
	/**
	 * Starts as "" so that toString prints an empty value instead of null; localPath and name
	 * start as null.
	 */
	private String expirationDate = "";
	private String comment = "";
	private int group_pk;
	private String navigationPath;
	private int wsID;
	private int errorCode;
	private String notEncryptedLocalPath;
	private byte[] otk;
	
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getGroup_pk() {
		return group_pk;
	}
	public void setGroup_pk(int group_pk) {
		this.group_pk = group_pk;
	}
	public String getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getNavigationPath() {
		return navigationPath;
	}
	public void setNavigationPath(String navigationPath) {
		this.navigationPath = navigationPath;
	}
	public int getWsID() {
		return wsID;
	}
	public void setWsID(int wsID) {
		this.wsID = wsID;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public byte[] getOtk() {
		return otk;
	}
	public void setOtk(byte[] otk) {
		this.otk = otk;
	}
	public String getNotEncryptedLocalPath() {
		return notEncryptedLocalPath;
	}
	public void setNotEncryptedLocalPath(String notEncryptedLocalPath) {
		this.notEncryptedLocalPath = notEncryptedLocalPath;
	}

	
	
	@Override
	public String toString() {
		return "local file path: "+this.localPath + " file name: "+this.name+
				"\n comment: "+comment + "\nexpire date: " + expirationDate;
	}
	
	/** Same name, not case sensitive*/
	public boolean equalsLocalFile(LocalFile lFile){
		// Throws NullPointerException when this file's name is null; a null name on lFile just
		// gives false.
		return this.name.equalsIgnoreCase(lFile.getName());
	}
	

	/** Returns a file holding only the node's file id and group pk*/
	public static LocalFile nodeToLocalFile(Node node){
		// All other fields keep their defaults: null paths and name, empty comment and expiry, and
		// error code 0.
		LocalFile localFile = new LocalFile();
		localFile.setWsID(node.getFileID());
		localFile.setGroup_pk(node.getGroupPk());
		return localFile;
	}
	
	public static Node LocalFileToNode(LocalFile localFile){
		// Reverse of nodeToLocalFile, so a round trip keeps only the file id and the group pk.
		Node node = new Node();
		node.setFileID(localFile.getWsID());
		node.setGroupPk(localFile.getGroup_pk());
		return node;
	}
}
