/*
 * A data holder for one customer, filled through its setters. Until set, the number is 0 and the
 * name and type are null, and no value is checked.
 */
package de.ixlano.dataspace.wswrapper.beans;

/**
 * A customer of the user: number, name and plan type (for example "BASIC").
 */
public class Customer {

	/** The customer_nr. */
	private int number;

	/** The name. */
	private String name;

	/** The type. */
	private String type;

	/**
	 * Instantiates a new customer.
	 */
	public Customer() {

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

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
}
