/*
 * Constants that the async tasks pick up by implementing this interface: log message texts for
 * each lifecycle step, plus a size value.
 */
package de.ixlano.dataspace.asyncTasks;

public interface AsyncConst {

	static final int OTK_SIZE = 64;

	static final String DO_IN_BACKGROUND_BEGIN = "doInBackground() BEGIN";

	static final String DO_IN_BACKGROUND_END = "doInBackground() END";

	static final String SHOW_PROGRESS_DIALOG_CANCEL = "showProgressDialog CANCELED";

	static final String ON_PRE_EXECUTE = "onPreExecute() ";

	static final String ON_POST_EXECUTE = "onPostExecute() ";

	/**
	 * Holds the same text as ERROR_NO_SPACE_ON_SD_CARD, so log lines from either constant read
	 * alike.
	 */
	static final String PASSED_HERE = "ERROR_NO_SPACE_ON_SDCARD ";

	static final String ERROR_NO_SPACE_ON_SD_CARD = "ERROR_NO_SPACE_ON_SDCARD ";

	static final String ON_CANCELED = "onCancelled() ";

}
