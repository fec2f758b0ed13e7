package de.ixlano.dataspace.observers;

import android.os.AsyncTask;

import de.ixlano.dataspace.activities.IAsyncTask;

import eu.symevia.sds.crypto.ProgressObserver;

/**
 * The Class UploadFileObserver.
 */
public class UploadFileObserver implements ProgressObserver {
	/** The async task. */
	private AsyncTask asyncTask;
	
	/**
	 * Instantiates a new upload file observer.
	 *
	 * @param asyncTask the async task
	 */
	public UploadFileObserver(AsyncTask asyncTask) {
		// The task must also implement IAsyncTask, because setBytesComplete casts it to post
		// progress.
		this.asyncTask = asyncTask;		
	}
	
	/* (non-Javadoc)
	 * @see eu.symevia.sds.crypto.ProgressObserver#setBytesComplete(int)
	 */
	@Override
	public void setBytesComplete(int numRead) {
		((IAsyncTask)asyncTask).postProgress(numRead);	
	
	}
	
	/* (non-Javadoc)
	 * @see eu.symevia.sds.crypto.ProgressObserver#isTaskCanceled()
	 */
	@Override
	public boolean isTaskCanceled() {
		// With no task, report cancelled so the caller stops instead of running untracked.
		return (asyncTask != null) ? asyncTask.isCancelled() : true;
	}
}
