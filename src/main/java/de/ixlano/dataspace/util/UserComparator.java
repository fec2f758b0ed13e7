/*
 * Orders users by surname, then by first name when surnames are exactly equal, comparing with a
 * default-locale Collator; any exception, such as one from a null name, is logged and the two
 * users count as equal.
 */
package de.ixlano.dataspace.util;

import de.ixlano.dataspace.wswrapper.beans.User;

import java.text.Collator;
import java.util.Comparator;

public class UserComparator implements Comparator<User> {

	Collator collator = Collator.getInstance();

	/**
	 * Sortiert nach Nachname, bei gleichem Nachnamen nach Vorname
	 */
	public int compare(User pUser1, User pUser2) {
		int erg = 0;
		try {
			if (pUser1.getSurname().equals(pUser2.getSurname())) {
				erg = collator.compare(pUser1.getFirstname(), pUser2.getFirstname());
			}
			else {
				erg = collator.compare(pUser1.getSurname(), pUser2.getSurname());
			}
		} catch (Throwable e) { 
			Util.logE(UserComparator.class, Util.getStackTrace(e));
		} 
		return erg;
	}

}
