package de.ixlano.dataspace.wswrapper.beans;

import android.text.TextUtils;

import de.ixlano.dataspace.database.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Class Node.
 */
public class Node implements Serializable {

	/**
	 * Keep this fixed. Changing it makes earlier serialized Node instances fail to deserialize.
	 */
	private static final long serialVersionUID = -6746997524510464581L;

	/**
	 * Group key given to the synthetic node built by dataRoomNode. Code can recognise that node by
	 * comparing groupPk with this value.
	 */
	public static final int DATA_ROOM_PK = -2;
	
	/** The parent. */
	private int parent;

	/** The is_group. */
	private boolean isGroup;

	/** The file_size. */
	private long file_size;

	/** The nodes list. */
	private ArrayList<Node> nodesList;

	/** The name. */
	private String name;

	/** The is assigned. */
	private boolean isAssigned;

	/** The group pk. */
	private int groupPk;

	/** The is folder. */
	private boolean isFolder;

	/** The nodes size. */
	private int nodesSize = 0;

	/** The file id. */
	private int fileID = -1;

	/** The expiration_date. */
	private String expiration_date;

	/** The classification. */
	private int classification;

	/** The comment. */
	private String comment;

	/** The log_me. */
	private String log_me;

	/** The log_de. */
	private String log_de;

	/** The length. */
	private long length;

	private String path;

	private String localPath;

	private boolean isNotEmpty;

	private boolean toDeleteContent;

	private int error;

	private boolean hasError;

    private Integer  encrypted;
    
	private boolean isSelectedForMove;

	/**
	 * Instantiates a new node.
	 */
	public Node() {
		
    }

    /**
     * Only the exact string "1" marks a folder. Null or any other text leaves isFolder false, and
     * comparing from the literal side keeps null from throwing.
     */
    public Node(final String type) {
        this();
        if ("1".equals(type)) {
            isFolder = true;
        }
    }

	/**
	 * Gets the parent.
	 * 
	 * @return the parent
	 */
	public int getParent() {
		return parent;
	}

	/**
	 * Sets the parent.
	 * 
	 * @param parent
	 *            the new parent
	 */
	public void setParent(final int parent) {
		this.parent = parent;
	}

	/**
	 * Checks if is group.
	 * 
	 * @return true, if is group
	 */
	public boolean isGroup() {
		return isGroup;
	}

	/**
	 * Sets the is_group.
	 * 
	 * @param is_group
	 *            the new checks if is group
	 */
	public void setIs_group(final int is_group) {
		// Only ever sets true. Passing 0 does not clear an earlier true, so reuse needs
		// setIsGroup(false).
		if (is_group == 1) {
			isGroup = true;
		}
	}

	/**
	 * Sets the group.
	 */
	public void setIsGroup(final boolean isGroup) {
		this.isGroup = isGroup;
	}

	/**
	 * Gets the file_size.
	 * 
	 * @return the file_size
	 */
	public long getFile_size() {
		return file_size;
	}

	/**
	 * Sets the file_size.
	 * 
	 * @param file_size
	 *            the new file_size
	 */
	public void setFile_size(final long file_size) {
		this.file_size = file_size;
	}

	/**
	 * Gets the nodes list.
	 * 
	 * @return the nodes list.
	 */
	public ArrayList<Node> getNodesList() {
		return nodesList;
	}

	/**
	 * Sets the nodes list.
	 * 
	 * @param nodesList
	 *            the new nodes list.
	 */
	public void setNodesList(final ArrayList<Node> nodesList) {
		this.nodesList = nodesList;
		// Caches the count at set time. A null list throws here, and later edits to the list or
		// setNodesSize can leave the count and the list out of step.
		this.nodesSize = nodesList.size();
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the new name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Checks if is assigned.
	 * 
	 * @return true, if is assigned
	 */
	public boolean isAssigned() {
		return isAssigned;
	}

	/**
	 * Sets the checks if is assigned.
	 * 
	 * @param isAssigned
	 *            the new checks if is assigned
	 */
	public void setIsAssigned(final boolean isAssigned) {
		this.isAssigned = isAssigned;
	}

	public void setIsAssigned(final int isAssigned) {
		// Same one-way rule as setIs_group: 1 sets true, and any other value leaves the flag
		// untouched.
		if (isAssigned == 1) {
			this.isAssigned = true;
		}
	}

	/**
	 * Gets the group pk.
	 * 
	 * @return the group pk
	 */
	public int getGroupPk() {
		return groupPk;
	}

	/**
	 * Sets the group pk.
	 * 
	 * @param groupPk
	 *            the new group pk
	 */
	public void setGroupPk(final int groupPk) {
		this.groupPk = groupPk;
	}

	/**
	 * Gets the nodes size.
	 * 
	 * @return the nodes size
	 */
	public int getNodesSize() {
		return nodesSize;
	}

	/**
	 * Sets the nodes size.
	 * 
	 * @param nodesSize
	 *            the new nodes size
	 */
	public void setNodesSize(final int nodesSize) {
		this.nodesSize = nodesSize;
	}

	/**
	 * Checks if is folder.
	 * 
	 * @return true, if is folder
	 */
	public boolean isFolder() {
		return isFolder;
	}

	/**
	 * Sets the folder.
	 * 
	 * @param isFolder
	 *            the new folder
	 */
	public void setFolder(final boolean isFolder) {
		this.isFolder = isFolder;
	}

	/**
	 * Gets the file id.
	 * 
	 * @return the file id
	 */
	public int getFileID() {
		return fileID;
	}

	/**
	 * Sets the file id.
	 * 
	 * @param fileID
	 *            the new file id
	 */
	public void setFileID(final int fileID) {
		this.fileID = fileID;
	}

	/**
	 * Gets the expiration_date.
	 * 
	 * @return the expiration_date
	 */
	public String getExpiration_date() {
		return expiration_date;
	}

	/**
	 * Sets the expiration_date.
	 * 
	 * @param expiration_date
	 *            the new expiration_date
	 */
	public void setExpiration_date(final String expiration_date) {
		this.expiration_date = expiration_date;
	}

	/**
	 * Gets the classification.
	 * 
	 * @return the classification
	 */
	public int getClassification() {
		return classification;
	}

	/**
	 * Sets the classification.
	 * 
	 * @param classification
	 *            the new classification
	 */
	public void setClassification(final int classification) {
		this.classification = classification;
	}

	/**
	 * Gets the log_me.
	 * 
	 * @return the log_me
	 */
	public String getLog_me() {
		return log_me;
	}

	/**
	 * Sets the log_me.
	 * 
	 * @param log_me
	 *            the new log_me
	 */
	public void setLog_me(final String log_me) {
		this.log_me = log_me;
	}

	/**
	 * Gets the comment.
	 * 
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Sets the comment.
	 * 
	 * @param comment
	 *            the new comment
	 */
	public void setComment(final String comment) {
		this.comment = comment;
	}

	/**
	 * Gets the log_de.
	 * 
	 * @return the log_de
	 */
	public String getLog_de() {
		return log_de;
	}

	/**
	 * Sets the log_de.
	 * 
	 * @param log_de
	 *            the new log_de
	 */
	public void setLog_de(final String log_de) {
		this.log_de = log_de;
	}

	/**
	 * Gets the localpath.
	 * 
	 * @return the localpath
	 */
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * Sets the localpath.
	 */
	public void setLocalPath(final String localPath) {
		this.localPath = localPath;
	}

	/**
	 * Gets the length.
	 * 
	 * @return the length
	 */
	public long getLength() {
		return length;
	}

	/**
	 * Sets the length.
	 * 
	 * @param lenght
	 *            the new length
	 */
	public void setLength(final long lenght) {
		this.length = lenght;
	}

	/**
	 * A fileID of -1 means no file is attached, so a freshly built Node() is not a file. All three
	 * tests must pass: not a folder, not a group, and a file id set.
	 */
	public boolean isFile() {
		return !this.isFolder && !this.isGroup && this.fileID != -1 ? true
				: false;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(final String path) {
		this.path = path;
	}
	

	/**
	 * Fake node with groups. For example, use this node for displaying groups
	 * in the breadcrumb
	 *
	 * @return some fake node
	 */
	public static Node dataRoomNode() {
		final Node dataRoomNode = new Node();
		dataRoomNode.setGroupPk(DATA_ROOM_PK);
		dataRoomNode.setIsGroup(true);
		// The label is looked up at call time, so each call reflects the current text table.
		dataRoomNode.setName(DatabaseHelper.getText("tabbar_groups"));
		return dataRoomNode;
	}

	/**
	 * Checks if node is not empty or not.
	 * 
	 * @return true, if is not empty
	 */
	public boolean isNotEmpty() {
		return isNotEmpty;
	}

	/**
	 * Sets the is not empty.
	 * 
	 * @param isNotEmpty
	 *            the new checks if node is not empty or not.
	 */
	public void setNotEmpty(final boolean isNotEmpty) {
		this.isNotEmpty = isNotEmpty;
	}

	/**
	 * Checks if node is to delete content.
	 * 
	 * @return true, if the content is to be deleted
	 */
	public boolean isToDeleteContent() {
		return toDeleteContent;
	}

	/**
	 * Sets the to delete content.
	 * 
	 * @param toDeleteContent
	 *            the new to delete content.
	 */
	public void setToDeleteContent(final boolean toDeleteContent) {
		this.toDeleteContent = toDeleteContent;
	}

	/**
	 * Gets the error.
	 * 
	 * @return the error
	 */
	public int getError() {
		return error;
	}

	/**
	 * Sets the error.
	 * 
	 * @param error
	 *            the new error
	 */
	public void setError(final int error) {
		this.error = error;
	}

	/**
	 * Checks if node has error or not.
	 * 
	 * @return true, if it has an error
	 */
	public boolean hasError() {
		return hasError;
	}

	/**
	 * Sets the has error.
	 * 
	 * @param hasError
	 *            the new has error
	 */
	public void setHasError(final boolean hasError) {
		this.hasError = hasError;
	}

	/**
	 * Checks if node is selected for move or not.
	 * 
	 * @return true, if selected for move
	 */
	public boolean isSelectedForMove() {
		return isSelectedForMove;
	}

	/**
	 * Sets the Selected for move.
	 * 
	 * @param isSelectedForMove
	 *            true if selected, false otherwise
	 */
	public void setSelectedForMove(final boolean isSelectedForMove) {
		this.isSelectedForMove = isSelectedForMove;
	}

    public Integer getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(final Integer encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * Copies only the listed fields. Parent, isGroup, nodesList, logs, error flags, encrypted,
     * isNotEmpty, toDeleteContent and the move selection stay at their defaults.
     */
    public Node simpleClone() {
    	final Node clone = new Node();

    	clone.setFileID(this.fileID);
    	clone.setClassification(this.classification);
    	clone.setComment(this.comment);
    	clone.setExpiration_date(this.expiration_date);
    	clone.setFile_size(this.file_size);
    	clone.setFolder(this.isFolder);
    	clone.setGroupPk(this.groupPk);
    	// The boolean overload is chosen here, so the value is copied as is rather than by the
    	// one-way int rule.
    	clone.setIsAssigned(this.isAssigned);
    	clone.setLength(this.length);
    	// An empty or null localPath leaves the clone's field null. An empty string therefore does
    	// not survive cloning.
    	if (!TextUtils.isEmpty(this.localPath)) {
			clone.setLocalPath(this.localPath);
		}
    	clone.setName(this.name);
    	clone.setPath(this.path);
    	// The count is copied but the list is not. A clone can report, say, 5 children while
    	// getNodesList() returns null.
    	clone.setNodesSize(this.nodesSize);
    	
		return clone;
    }
    
}
