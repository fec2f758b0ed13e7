/*
 * A data holder for one language, filled through its setters. The number is 0 and the name null
 * until set. equals is not overridden, so two instances with the same fields are still unequal.
 */
package de.ixlano.dataspace.wswrapper.beans;

/**
 * A language the server offers: its number (lnr) and name.
 */
public class Language {

	/** The lnr. */
	private int number;

	/** The name. */
	private String name;

	/**
	 * Instantiates a new language.
	 */
	public Language() {

	}

	/**
	 * @return the number
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(int number) {
		this.number = number;
	}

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
}
