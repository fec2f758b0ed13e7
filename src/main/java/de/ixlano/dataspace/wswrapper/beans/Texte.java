package de.ixlano.dataspace.wswrapper.beans;

/**
 * The Class Texte.
 */
public class Texte {

	/** The bez. */
	private String bez;

	/** The text. */
	private String text;

	/** The tnr. */
	private String tnr;

	/** The lnr. */
	private String lnr;
	

	/**
	 * Instantiates a new texte.
	 */
	public Texte() {

	}

	/**
	 * Gets the bez.
	 * 
	 * @return the bez
	 */
	public String getBez() {
		return bez;
	}

	/**
	 * Sets the bez.
	 * 
	 * @param bez
	 *            the new bez
	 */
	public void setBez(final String bez) {
		this.bez = bez;
	}

	/**
	 * Gets the text.
	 * 
	 * @return the text
	 */
	public String getText() {
		// Null until setText is called, because the no-argument constructor sets no field.
		return text;
	}

	/**
	 * Sets the text.
	 * 
	 * @param text
	 *            the new text
	 */
	public void setText(final String text) {
		this.text = text;
	}

	/**
	 * Gets the tnr.
	 * 
	 * @return the tnr
	 */
	public String getTnr() {
		// tnr and lnr are held as strings, so matching and ordering are textual: "10" sorts before
		// "9", and "01" differs from "1".
		return tnr;
	}

	/**
	 * Sets the tnr.
	 * 
	 * @param tnr
	 *            the new tnr
	 */
	public void setTnr(final String tnr) {
		this.tnr = tnr;
	}

	/**
	 * Gets the lnr.
	 * 
	 * @return the lnr
	 */
	public String getLnr() {
		return lnr;
	}

	/**
	 * Sets the lnr.
	 * 
	 * @param lnr
	 *            the new lnr
	 */
	public void setLnr(final String lnr) {
		this.lnr = lnr;
	}
	

}
