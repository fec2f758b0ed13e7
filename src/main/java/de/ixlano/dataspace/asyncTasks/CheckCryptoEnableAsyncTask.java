/*
 * Asks the web service whether crypto is enabled for the session user's token and records the
 * answer through KeyPairManagement.setCryptoEnabled on the worker thread. After that it runs an
 * optional follow-up callback on the UI thread. Because the class also implements
 * AsyncTaskCallback, an instance can be handed to another task as its callback, so that task
 * finishing starts this check.
 */
package de.ixlano.dataspace.asyncTasks;

import android.os.AsyncTask;

import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.exceptions.Http404Exception;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.jaxb.CryptoEnableResponse;

import java.io.IOException;

public class CheckCryptoEnableAsyncTask extends AsyncTask<Node, Long, Integer> implements
		AsyncConst, AsyncTaskCallback {

	private AsyncTaskCallback callback;

	public CheckCryptoEnableAsyncTask(AsyncTaskCallback callback) {
		this.callback = callback;
	}

	public CheckCryptoEnableAsyncTask() {

	}

	@Override
	protected Integer doInBackground(Node... params) {

		CryptoEnableResponse cryptoEnableResponse;
		try {
			cryptoEnableResponse = WebService.isCryptoEnable(SspApp.i().getSessionUser().getToken());
		} catch (Http404Exception http404Ex) {
			// A 404 becomes a response carrying ERROR_HTTP_404, so the code below turns crypto off
			// and returns that code.
			cryptoEnableResponse = new CryptoEnableResponse();
			cryptoEnableResponse.error = Errors.ERROR_HTTP_404;
		} catch (IOException e) {
			int errorCode = Util.getErrorCodeFromException(e);
			// When the exception maps to no known code (-1), findCommonError derives one from the
			// temp file's length. This path returns before the crypto flag is touched.
			if (errorCode == -1) {
				errorCode = Util.findCommonError(SdCard.getTempFile().length());
			}
			return errorCode;
		}
		// Any error code forces crypto off. Only an error-free response with enable set to true
		// turns it on.
		if (cryptoEnableResponse.error != 0) {
			KeyPairManagement.setCryptoEnabled(false);
		} else if (cryptoEnableResponse.enable) {
			KeyPairManagement.setCryptoEnabled(true);
		} else {
			KeyPairManagement.setCryptoEnabled(false);
		}
		return cryptoEnableResponse.error;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			callback.callback();
		}
	}

	@Override
	public void callback() {
		 // Starts this same instance with no nodes, since doInBackground ignores its params. An
		 // AsyncTask runs only once, so a second callback on the same instance throws
		 // IllegalStateException.
		 execute(new Node[]{});
	}
}
