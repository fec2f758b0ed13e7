/*
 * Lets a running task report numeric progress to its host.
 */
package de.ixlano.dataspace.activities;

public interface IAsyncTask {
	public void postProgress(long value);
}
