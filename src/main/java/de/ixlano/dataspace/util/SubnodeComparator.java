package de.ixlano.dataspace.util;

import de.ixlano.dataspace.wswrapper.beans.Node;

import java.util.Comparator;

/**
 * compares file/folder by parent (higher first), then by name, case ignorant
 */
public class SubnodeComparator implements Comparator<Node> {
	@Override
	public int compare(Node o1, Node o2) {
		int result = 0;
		try {
			// A higher parent value sorts first, e.g. parent 12 before parent 5.
			if (o1.getParent() > o2.getParent())
				result = -1;
			else if (o1.getParent() < o2.getParent())
				result = 1;
			else {
				String s1 = o1.getName();
				String s2 = o2.getName();
				// A null node or name throws, and the pair then compares as 0.
				result = s1.compareToIgnoreCase(s2);
			}
		} catch (Throwable e) {
			// not comparable, treat as equal
		}
		return result;
	}
}
