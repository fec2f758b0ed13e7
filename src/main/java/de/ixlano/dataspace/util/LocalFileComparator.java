/*
 * Orders LocalFile objects by name, ignoring case; a null file or a null name makes compare return
 * 0 instead of throwing.
 */
package de.ixlano.dataspace.util;

import java.util.Comparator;

/**
 * This class is used to sort the files
 */
public class LocalFileComparator implements Comparator<LocalFile>{
	    public int compare(LocalFile localfile_1, LocalFile localfile_2) {
	    	int result = 0;
	    	try {
		    	String name1 = localfile_1.getName();
		        String name2 = localfile_2.getName();	
		        result = (name1.compareToIgnoreCase(name2));
	    	}catch(Throwable t){return 0;}
	        return result;
	    }
}
