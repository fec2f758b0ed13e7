/*
 * Keeps a section title for a sectioned list and returns it from toString unchanged, so a null
 * title gives a null string.
 */
package de.ixlano.dataspace.util;

/**
 * Header of one section in a sectioned list. The header row shows toString, which is the title.
 * Equality stays by identity, so two sections with the same title are still two map keys; the
 * index is the header's position among the headers.
 */
public class SectionHeader {
	private final String title;

	public SectionHeader(final String title, final int index) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
