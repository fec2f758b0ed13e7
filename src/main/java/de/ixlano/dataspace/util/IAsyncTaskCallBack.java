/*
 * Callback for background work: onFinish gets an error-code string, onCancel any object.
 */
package de.ixlano.dataspace.util;

public interface IAsyncTaskCallBack {
	
	public void onFinish(String errorCode);
	
	public void onCancel(Object errorCode);
}
