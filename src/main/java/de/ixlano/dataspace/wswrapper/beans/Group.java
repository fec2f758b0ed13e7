/*
 * Holds one group record whose fields Gson fills from JSON through the serialized name on each
 * field, and exposes them through getters and setters. The encryption flag it reports depends on
 * the app-wide crypto switch, and groups sort by name.
 */
package de.ixlano.dataspace.wswrapper.beans;

import com.google.gson.annotations.SerializedName;

import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.util.Util;

public class Group implements Comparable<Group>{

	
    @SerializedName("group_pk")
	private int groupPk;
	
    @SerializedName("assignment_pk")
	private int assignment_pk;
    
    @SerializedName("name")
	private String name;
    
    @SerializedName("rights")
	private String rights;
    
    @SerializedName("customer_nr")
	private int customer_nr;
    
    /**
     * Boxed, so it stays null when the JSON omits the key.
     */
    @SerializedName("encrypted")
	private Integer encrypted;
    
    @SerializedName("encrypted_info")
	private String encryptedInfo;
	
    @SerializedName("cryptoType")
	private Integer cryptoType;
    
    
    
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the rights
	 */
	public String getRights() {
		return rights;
	}

	/**
	 * @param rights the rights to set
	 */
	public void setRights(String rights) {
		this.rights = rights;
	}

	/**
	 * @return the customer_nr
	 */
	public int getCustomer_nr() {
		return customer_nr;
	}

	/**
	 * @param customer_nr the customer_nr to set
	 */
	public void setCustomer_nr(int customer_nr) {
		this.customer_nr = customer_nr;
	}

	/**
	 * @return the groupPk
	 */
	public int getGroupPk() {
		return groupPk;
	}

	
	/**
	 * @return the assignment_pk
	 */
	public int getAssignment_pk() {
		return assignment_pk;
	}

	public Integer getEncrypted() {

		// Reads the app-wide crypto switch on each call, so the stored flag is reported as 0
		// whenever crypto is off: a stored 1 with crypto disabled returns 0, while with crypto on
		// the raw value, possibly null, is returned.
		Boolean cryptoEnabled = KeyPairManagement.getCryptoEnabled();
		if (!cryptoEnabled) {
			return 0;
		}

		return encrypted;
	}


	public String getEncryptedInfo() {
		return encryptedInfo;
	}

	public void setGroupPk(final int groupPk) {
		this.groupPk = groupPk;
	}

	public void setAssignment_pk(final int assignment_pk) {
		this.assignment_pk = assignment_pk;
	}

	public void setEncrypted(final Integer encrypted) {
		this.encrypted = encrypted;
	}

	public void setEncryptedInfo(final String encryptedInfo) {
		this.encryptedInfo = encryptedInfo;
	}

	public Integer getCryptoType() {
		return cryptoType;
	}

	public void setCryptoType(final Integer cryptoType) {
		this.cryptoType = cryptoType;
	}

	/**
	 * Returns the bare name, which is null if none was set.
	 */
	@Override
	public String toString() {
		return name;
	}

	
	
	/**
	 * Orders alphabetically by name with String.compareTo, which is case-sensitive; if either name
	 * is null the groups compare as equal (0), and any thrown error is logged and also yields 0.
	 */
	@Override
	public int compareTo(final Group another) {

        try {
		if (this.name != null && another.getName() != null)
			return this.name.compareTo(another.getName());
        } catch (Throwable th) {
            Util.logE(Group.class, "" + th.getMessage());
        }
		return 0;
	}
	
   
}
