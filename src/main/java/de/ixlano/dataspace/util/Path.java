/*
 * Keeps the chain of nodes a user has opened as an ordered list of PathItem entries, from the root
 * down to the current one. addItem appends, moveToPrevious drops the last entry, and
 * moveToFirstElement keeps only the first. getPath builds a slash path from folder and file names
 * only, while getGroupPkForPath takes the group of the deepest group or subroom entry. A separate
 * cursor, index, walks the names via indexToFirst and then indexPathName.
 */
package de.ixlano.dataspace.util;

import de.ixlano.dataspace.wswrapper.beans.Node;

import java.util.ArrayList;

/*
 * This class is used to maintain a path mapping of Nodes when user browses Data spaces and data rooms.
 * It is very important to understand how Path objects work and how the paths are related to DataSpace data.
 */
public class Path {
	private ArrayList<PathItem> pathArray;
	private int index;

	public Path() {
		pathArray = new ArrayList<PathItem>();
		index = 0;
	}

	/**
	 * Used only by clone, which passes in a fresh list; index keeps Java's default 0.
	 */
	private Path(final ArrayList<PathItem> pathList){
		pathArray = pathList;
	}

	public void addItem(final PathItem item){
		pathArray.add(item);
		Util.logI(Path.class, "addItem, path : " + getPath());
		Util.logI(Path.class, "group : " + getGroupPkForPath());
	}

	public void addItem(final Node node) {
		final PathItem item = new PathItem(node);
		pathArray.add(item);
		Util.logI(Path.class, "addItem, path : " + getPath());
		Util.logI(Path.class, "group : " + getGroupPkForPath());
	}

	/**
	 * Group and subroom entries are skipped, so [GROUP "R", FOLDER "a", FOLDER "b"] gives "/a/b",
	 * and an empty path gives "".
	 */
	public String getPath(){
		final StringBuilder pathBuild = new StringBuilder();
		for (final PathItem el : pathArray) {
			if (!el.isGroup() && !el.isSubroom()){
				pathBuild.append("/");
				pathBuild.append(el.getName());
			}
		}
		return pathBuild.toString();
	}

	public String getPathForNode(final String nodeName){
		return new StringBuilder(getPath()).append("/").append(nodeName).toString();
	}

	/**
	 * Scans from the end, so the deepest group or subroom wins; if there is none the result is -1.
	 */
	public int getGroupPkForPath(){
		int groupPk = -1;
		for (int i =  pathArray.size()-1; i >= 0; i--) {
			final PathItem item = pathArray.get(i);
			if (item.isGroup() || item.isSubroom()) {
				groupPk = item.getGroupPk();
				break;
			}
		}
		return groupPk;
	}

	/**
	 * On an empty path, remove(0) throws IndexOutOfBoundsException.
	 */
	public void moveToFirstElement(){
		final PathItem first = pathArray.remove(0);
		pathArray.clear();
		pathArray.add(first);
		Util.logI(Path.class, "moveToFirstElement, path : " + getPath());
		Util.logI(Path.class, "group : " + getGroupPkForPath());
	}

	public void moveToPrevious() {
		pathArray.remove(pathArray.size()-1);
		Util.logI(Path.class, "moveToPrevious, path : " + getPath());
		Util.logI(Path.class, "group : " + getGroupPkForPath());
	}

	public PathItem getLastElement(){
		if(pathArray.size() != 0)
			return pathArray.get(pathArray.size()-1);
		return null;
	}

	/**
	 * Each item is copied with clonedItem, so changing the copy's list leaves this path untouched.
	 */
	@Override
	public Path clone(){
		final ArrayList<PathItem> newPathArray = new ArrayList<PathItem>(pathArray.size());
		for (final PathItem el : pathArray) {
			newPathArray.add(el.clonedItem());
		}
		return new Path(newPathArray);
	}

	/**
	 * Returns the live list, so any change made to it changes this path.
	 */
	public ArrayList<PathItem> getPathArray() {
		return pathArray;
	}

	public void indexToFirst(){
		index = -1;
	}

	public boolean indexHasNext(){
		return index <= pathArray.size() - 1;
	}

	/**
	 * Pre-increments: after indexToFirst, the first call returns item 0. With two items,
	 * indexHasNext is still true after "b" is returned, and the third call returns null.
	 */
	public String indexPathName() {
		index++;
		if( index > pathArray.size() - 1)
			return null;
		final String name = pathArray.get(index).getName();
		Util.logI(Path.class, "index " + index + " indexPathName: " + name);
		return name;
	}

	public String getNameForIndex(final int index) {
		return (index >= pathArray.size()) ? null : pathArray.get(index).getName();
	}
}
