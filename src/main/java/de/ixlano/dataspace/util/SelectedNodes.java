/*
 * Collects the nodes chosen for a copy, move or delete, keeping files and folders apart, together
 * with the chosen operation and the parent path of the first selection. Files are kept as clones
 * keyed by file ID in a SparseArray, folders as given, keyed by name in a HashMap. A later node
 * with the same key replaces the earlier one. The operation is null until setOperation or clear is
 * called.
 */
package de.ixlano.dataspace.util;

import android.util.SparseArray;

import de.ixlano.dataspace.wswrapper.beans.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * class to handle selected nodes (special for coping/moving)
 */
public class SelectedNodes {
	public static enum OPERATION {
		NONE, COPY, MOVE, DELETE;
	}

	private SparseArray<Node> nodeFiles = new SparseArray<Node>();
	private HashMap<String, Node> nodeFolders = new HashMap<String, Node>();
	private OPERATION operationType;
	private String parentPath = null;

	public SelectedNodes() {}

	public void setOperation(OPERATION aOperation) {
		this.operationType = aOperation;
	}
	
	private void addSelected(Node aNode) {

		// Only files are stored as the clone; a folder is stored as the caller's node itself, so
		// later changes to it show here.
		Node newNode = aNode.simpleClone();

		if (aNode.isFile()) {
			// selected file
			nodeFiles.append(newNode.getFileID(), newNode);
		} else { // selected folder
			nodeFolders.put(aNode.getName(), aNode);
		}
	}


	public void addSelected(Node aNode, String aParentPath) {
		// This sets the path on the caller's node before cloning. A null parent counts as the
		// empty root path and gives "/<name>".
		aNode.setPath((aParentPath != null ? aParentPath : "") + "/" + aNode.getName());
		// first time, I add node - KEEP IT FOREVER
		if (parentPath == null) {
			// Example: adding a under /x and then b under /y gives paths /x/a and /y/b, while
			// getParentPath stays /x until clear.
			if (aParentPath!=null) {
				parentPath = aParentPath;
			}
		}
		// add in anyway
		addSelected(aNode);
	}
	
	public SparseArray<Node> getFileNodes() {
		return nodeFiles;
	}

	public HashMap<String, Node> getFolderNodes() {
		return nodeFolders;
	}

	public boolean isToCopy() {
		return (operationType == OPERATION.COPY);
	}

	public boolean isToMove() {
		return (operationType == OPERATION.MOVE);
	}

	public boolean isNodeOperation() {
		return (operationType == OPERATION.COPY || operationType == OPERATION.MOVE);
	}

	public boolean hasFileId(int _id) {
		return nodeFiles.get(_id) != null;
	}

	public boolean hasFolder(String _name) {
		return nodeFolders.containsKey(_name);
	}

	public boolean hasFolders() {
		return nodeFolders.size() > 0;
	}

	public boolean hasNodes() {
		return !(nodeFolders.size() == 0 && nodeFiles.size() == 0);
	}

	public boolean removeNode(int _id) {
		boolean removed = false;
		if (nodeFiles.get(_id) != null) {
			nodeFiles.delete(_id);
			removed = true;
		}
		return removed;
	}

	public boolean removeNode(String _name) {
		boolean removed = false;
		if (nodeFolders.containsKey(_name)) {
			nodeFolders.remove(_name);
			removed = true;
		}
		return removed;
	}

	public ArrayList<Node> getSelectedNodes() {
		// Files come first in ascending file ID, as SparseArray keeps its keys sorted, then
		// folders in unspecified HashMap order.
		ArrayList<Node> result = new ArrayList<Node>(nodeFiles.size() + nodeFolders.size());
		for (int i = 0; i < nodeFiles.size(); i++) {
			result.add(nodeFiles.valueAt(i));
		}
		for (Map.Entry<String, Node> entry : nodeFolders.entrySet()) {
			result.add(entry.getValue());
		}
		return result;
	}

	public int getSelectedItemsSize() {
		return nodeFiles.size() + nodeFolders.size();
	}

	public void clear() {
		// A fresh SparseArray is made rather than cleared, so an array handed out earlier by
		// getFileNodes keeps its entries.
		nodeFiles = new SparseArray<Node>();
		nodeFolders.clear();
		operationType = OPERATION.NONE;
		parentPath = null;
	}

	public OPERATION getOperationType() {
		return operationType;
	}

	public Node getFirstSelectedNode() {
		// With any files selected, this is the one with the lowest file ID; otherwise it is some
		// folder.
		Node result = null;
		ArrayList<Node> selectedItems = getSelectedNodes();
		if (selectedItems != null && selectedItems.size() > 0) {
			result = selectedItems.get(0);
		}
		return result;
	}

	public String getParentPath() {
		return parentPath;
	}


}
