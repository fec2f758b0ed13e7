/*
 * A plain data holder for one info list row, with seventeen string fields and a getter and setter
 * for each. Nothing is parsed, checked or converted, and every field stays null until set. The
 * property names follow the fields exactly, underscores included, so the properties are opt_value,
 * value_3 and so on.
 */
package de.ixlano.dataspace.wswrapper.beans;

/**
 * One row of the server's info list, mirroring TblInfoListe. Every value is kept as sent, as a
 * string.
 */
public class InfoList {

	private String beschreibung;
	/**
	 * Kept as a string, so if rows are ordered by it as text, "10" sorts before "9". Parse it
	 * where numeric order is meant.
	 */
	private String reihenfolge;
	private String bez;
	/**
	 * Also a string; any numeric use needs parsing by the caller.
	 */
	private String pk;
	private String opt_value;
	/**
	 * The numbered fields run value, then value_3 up to value_13; there is no value_2 field.
	 */
	private String value;
	private String value_3;
	private String value_4;
	private String value_5;
	private String value_6;
	private String value_7;
	private String value_8;
	private String value_9;
	private String value_10;
	private String value_11;
	private String value_12;
	private String value_13;

	/**
	 * Instantiates a new info list entry.
	 */
	public InfoList() {

	}

	public String getBeschreibung() {
		return beschreibung;
	}

	public void setBeschreibung(String beschreibung) {
		this.beschreibung = beschreibung;
	}

	public String getReihenfolge() {
		return reihenfolge;
	}

	public void setReihenfolge(String reihenfolge) {
		this.reihenfolge = reihenfolge;
	}

	public String getBez() {
		return bez;
	}

	public void setBez(String bez) {
		this.bez = bez;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getOpt_value() {
		return opt_value;
	}

	public void setOpt_value(String opt_value) {
		this.opt_value = opt_value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue_3() {
		return value_3;
	}

	public void setValue_3(String value_3) {
		this.value_3 = value_3;
	}

	public String getValue_4() {
		return value_4;
	}

	public void setValue_4(String value_4) {
		this.value_4 = value_4;
	}

	public String getValue_5() {
		return value_5;
	}

	public void setValue_5(String value_5) {
		this.value_5 = value_5;
	}

	public String getValue_6() {
		return value_6;
	}

	public void setValue_6(String value_6) {
		this.value_6 = value_6;
	}

	public String getValue_7() {
		return value_7;
	}

	public void setValue_7(String value_7) {
		this.value_7 = value_7;
	}

	public String getValue_8() {
		return value_8;
	}

	public void setValue_8(String value_8) {
		this.value_8 = value_8;
	}

	public String getValue_9() {
		return value_9;
	}

	public void setValue_9(String value_9) {
		this.value_9 = value_9;
	}

	public String getValue_10() {
		return value_10;
	}

	public void setValue_10(String value_10) {
		this.value_10 = value_10;
	}

	public String getValue_11() {
		return value_11;
	}

	public void setValue_11(String value_11) {
		this.value_11 = value_11;
	}

	public String getValue_12() {
		return value_12;
	}

	public void setValue_12(String value_12) {
		this.value_12 = value_12;
	}

	public String getValue_13() {
		return value_13;
	}

	public void setValue_13(String value_13) {
		this.value_13 = value_13;
	}
}
