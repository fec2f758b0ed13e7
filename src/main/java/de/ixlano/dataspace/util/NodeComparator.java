package de.ixlano.dataspace.util;

import de.ixlano.dataspace.wswrapper.beans.Node;

import java.util.Comparator;

/*
 * This comparator is used to sort / order the Node objects. 
 * Mainly used to display Nodes, such that files are pushed down
 * and folders go up.
 *
 */
public class NodeComparator implements Comparator<Node> {
	@Override
	public int compare(final Node node1, final Node node2) {
		int value = 0;
		try {
			if (node1.isFolder() && !node2.isFolder())
				value = -1;
			else if (!node1.isFolder() && node2.isFolder())
				value = 1;
			else {
				// The parent order is descending: a node with parent 7 sorts before one with
				// parent 3.
				if ( node1.getParent() > node2.getParent())
					value = -1;
				else if ( node1.getParent() < node2.getParent())
					value = 1; 
				else {
					final String name1 = node1.getName();
					final String name2 = node2.getName();
					value = name1.compareToIgnoreCase(name2);
				}
			}
		} catch (final Throwable e) {
			value = 0;
		}
		return value;
	} 
}
