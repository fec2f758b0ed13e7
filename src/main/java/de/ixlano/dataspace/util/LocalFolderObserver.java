package de.ixlano.dataspace.util;

import android.os.FileObserver;

/**
 * This class is used to observe and update the folder when any new file is added
 */
public class LocalFolderObserver extends FileObserver {
    private String observedPath;
    private IFolderListener listener;
    /**
     * Create a new instance of the LocalFolderObserver class for the given folder
     * @param path The path of the observed folder
     */
    public LocalFolderObserver(String path, IFolderListener listener){
        // startWatching must be called before events arrive. Keep a reference, since a
        // garbage-collected FileObserver stops sending events.
        super(path, FileObserver.ALL_EVENTS);
        observedPath = path;
        this.listener = listener;
    }
    
    /** 
	 * Notifies the listener when a file in the observed folder changes.
	 * */
	@Override
	public void onEvent(int event, String path) {
		// Events with no path are dropped before the switch, except the folder's own delete and
		// move, which the platform sends with no path.
		if(path == null && event != FileObserver.DELETE_SELF && event != FileObserver.MOVE_SELF)
			return;
		// onEvent runs on the observer's own thread, not the UI thread. Exact values are matched,
		// so an event with extra flag bits reaches no case.
		switch(event){
			case FileObserver.CREATE:
				Util.logD(LocalFolderObserver.class, observedPath + "/" +path+
						" is created");
				// The listener gets the observed folder, not the changed file.
				listener.folderChanged(observedPath);
				break;
			case FileObserver.DELETE_SELF:
				Util.logD(LocalFolderObserver.class, observedPath + "/" +" is deleted");
				listener.folderChanged(observedPath);
				break;
			case FileObserver.CLOSE_WRITE: 
				Util.logD(LocalFolderObserver.class, observedPath + "/" +path+
						" write finished");
				listener.folderChanged(observedPath);
				break;
			case FileObserver.MOVE_SELF:
				Util.logD(LocalFolderObserver.class, observedPath + "/" +path+
						" is moved");
				listener.folderChanged(observedPath);
				break;
			case FileObserver.MOVED_FROM:
				Util.logD(LocalFolderObserver.class, observedPath + "/" +path+
						" is moved to somewhere ");
				listener.folderChanged(observedPath);
				break;
			case FileObserver.MOVED_TO:
				Util.logD(LocalFolderObserver.class, "File is moved to " + observedPath + "/" + path);
				listener.folderChanged(observedPath);
				break;
			case FileObserver.DELETE:
				Util.logD(LocalFolderObserver.class, observedPath + "/" +path+
						" is deleted");
				listener.folderChanged(observedPath);
				break;
		}
	}
    
    protected void finalize () {
    	observedPath = null;
    	listener = null;
    	super.finalize(); 
    }
    
    /**
     * Receives the observed folder path for every handled event.
     */
    public static interface IFolderListener{
    	public void folderChanged(String path);
    }

}
