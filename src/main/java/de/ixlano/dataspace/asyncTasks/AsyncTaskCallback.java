/*
 * One-method hook that a task calls when it finishes; CheckCryptoEnableAsyncTask implements it to
 * start itself.
 */
package de.ixlano.dataspace.asyncTasks;

public interface AsyncTaskCallback {

	public void callback();
}
