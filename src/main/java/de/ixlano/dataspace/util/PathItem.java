/*
 * Records one step of a Path: its name, its group key, and a type taken from the node when the
 * step is made.
 */
package de.ixlano.dataspace.util;

import de.ixlano.dataspace.wswrapper.beans.Node;

/*
 * Refer the Path class
 */

public class PathItem {
	private int groupPk;
	private String name;
	private TYPE type;

	/**
	 * A group node with a non-zero parent becomes SUBROOM and one with parent 0 becomes GROUP; any
	 * other node is FOLDER or FILE.
	 */
	public PathItem(final Node node){
		groupPk = node.getGroupPk();
		if (node.isGroup()){
			if (node.getParent() != 0)
				type = TYPE.SUBROOM;
			else
				type = TYPE.GROUP;
		}else{
			if (node.isFolder()){
				type = TYPE.FOLDER;
			}
			else{
				type = TYPE.FILE;
			}
		}
		name = node.getName();
	}

	/**
	 * Copies all three fields; it backs clonedItem.
	 */
	private PathItem(final PathItem item){
		groupPk = item.getGroupPk();
		name = item.getName();
		type = item.getType();
	}

	public boolean isGroup(){
		return type == TYPE.GROUP;
	}

	public boolean isSubroom(){
		return type == TYPE.SUBROOM;
	}

	public boolean isFolder(){
		return type == TYPE.FOLDER;
	}

	public boolean isFile(){
		return type == TYPE.FILE;
	}

	public int getGroupPk(){
		return groupPk;
	}

	protected TYPE getType() {
		return type;
	}

	public String getName(){
		return name;
	}

	enum TYPE{
		GROUP, SUBROOM, FOLDER, FILE
	}

	public PathItem clonedItem(){
		return new PathItem(this);
	}
}
