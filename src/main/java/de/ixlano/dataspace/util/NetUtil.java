package de.ixlano.dataspace.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Socket;

/*
 * This is a utility class to check whether the application can connect to internet or not.
 */
@SuppressWarnings("static-method")
public class NetUtil {
	/*
	 * Returns true if Phone has any Network connection in Connected or Connecting State
	 */
	public static boolean getIsConnectedOrConnecting(final Context pContext){
		// A CONNECTING network also counts, so true does not mean traffic can flow yet. No active
		// network gives false.
		boolean returnValue = false;
		// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
		final ConnectivityManager conMgr = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null){
			final NetworkInfo.State state = activeNetwork.getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING){
				returnValue = true;
			}
		}
		return returnValue;
	}
	/*
	 * Returns true if Phone has any Network connection in connected state
	 */
	public static boolean getIsConnected(final Context pContext){
		boolean returnValue = false;
		final ConnectivityManager conMgr = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null){
			final NetworkInfo.State state = activeNetwork.getState();
			// Unlike the method above, only a fully CONNECTED network counts.
			if (state == NetworkInfo.State.CONNECTED){
				returnValue = true;
			}
		}
		return returnValue;
	}
	/*
	 * Returns true if a socket to a well-known host can be opened
	 */
 	public static boolean isInternetWorking() {
	        try {
	        	// This opens a blocking TCP connection with no timeout set. On Android it must not
	        	// run on the main thread, where network access throws
	        	// NetworkOnMainThreadException.
	        	final Socket sock = new Socket("www.google.com", 80);
	            sock.isConnected();
	            try {
					// A failed close is ignored, because the connection has already succeeded and
					// the result stays true.
					sock.close();
				} catch (final Exception e) {
				}
	            return true;
			} catch (final Throwable e) {
				Util.logE(NetUtil.class, " Not Connected To Internet");
				return false;
			}
	 }

}
