/*
 * AES polls this between chunks; setBytesComplete receives each chunk's size, not a running total.
 */
package eu.symevia.sds.crypto;

/**
 * Interface that enables code to provide progress (or cancellation) feed back to clients executing
 * a task.
 *  
 */
public interface ProgressObserver {

    public boolean isTaskCanceled();

    public void setBytesComplete(int count);

}
