/*
 * Orders groups by the name stored in base under each group's pk, not by the compared objects' own
 * names.
 */
package de.ixlano.dataspace.util;

import de.ixlano.dataspace.wswrapper.beans.Group;

import java.util.Comparator;
import java.util.Map;

/**
 * Sorts groups by the names found in the given map, ignoring case.
 */
public class GroupComparator implements Comparator<Group> {
	
	Map<Integer, Group> base;
	  public GroupComparator(Map<Integer, Group> base) {
	        this.base = base;
	    } 
	  
	    @Override
	    public int compare(Group group1, Group group2) {
	    	int result = 0;
	    	try {
	    		String name1 = base.get(group1.getGroupPk()).getName();
	    		String name2 = base.get(group2.getGroupPk()).getName();
	    		result = (name1.compareToIgnoreCase(name2));
	    	} catch (Throwable t){ return 0;}
	        return result;
	    } 
}
