/*
 * A data holder for one setting, filled through its setters, with every field null until set.
 */
package de.ixlano.dataspace.wswrapper.beans;

/**
 * One server setting: its server id, name (bez), default value and description.
 */
public class Settings {

	/** The server id, null when the entry has none. */
	private Integer id;

	/** The bez. */
	private String bez;

	/** The default value. */
	private String default_value;

	/** The description. */
	private String description;

	/**
	 * Instantiates a new settings entry.
	 */
	public Settings() {

	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		// Returns the Integer itself. Assigning a null id to an int unboxes it and throws
		// NullPointerException, so check for null first.
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		// Accepts null, which is how an entry without an id is stored.
		this.id = id;
	}

	/**
	 * @return the bez
	 */
	public String getBez() {
		return bez;
	}

	/**
	 * @param bez the bez to set
	 */
	public void setBez(String bez) {
		this.bez = bez;
	}

	/**
	 * @return the default_value
	 */
	public String getDefault_value() {
		return default_value;
	}

	/**
	 * @param default_value the default_value to set
	 */
	public void setDefault_value(String default_value) {
		this.default_value = default_value;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
