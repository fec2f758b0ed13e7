package de.ixlano.dataspace.util;

import android.os.Handler;

import de.ixlano.dataspace.wswrapper.WebService;

// checks connection status while activity is running 
// when it first started it should be started manually 
// by default it checks connection after onResume
// plus in Handler post run method
public class ConnectionChecker {
	Handler handler;                                                                                                                                                                    // Simple Handler to communicate with main UI thread
	boolean isConnected = false;
	ConnectionListener listener;
	/**
	 * Gates rescheduling, so a check already running when stop() is called schedules no further
	 * check.
	 */
	volatile boolean isRunning = false;

	public ConnectionChecker(Handler handler, ConnectionListener connectionListener) {
		this.handler = handler;
		this.listener = connectionListener;
	}

	public void start() {
		Util.logI(this, " --- start() --- ");
		isRunning = true;
		checkNetworkStatus(true);
	}

	public synchronized void stop() { // for onPause() :)
		Util.logI(this, " --- stop() --- ");
		isRunning = false;
		handler.removeCallbacks(checkNetworkPostRunnable);
	}

	public void onPause() {
		stop();
	}

	public void onResume() {
		start();
	}

	private synchronized void checkNetworkStatus(boolean isFirstRun) {
		Util.logD(this, " --- checkNetworkStatus --- ");
		// Removing pending callbacks first keeps at most one check queued. The first run after
		// start() waits 10 ms, later ones 1500 ms.
		handler.removeCallbacks(checkNetworkPostRunnable);
		if (isRunning) {                                                                                                                                                                    // double check
			handler.postDelayed(checkNetworkPostRunnable, isFirstRun ? 10 : 1500);
		}
	}

	Runnable checkNetworkPostRunnable = new Runnable() {
		public void run() {
			// The check does network I/O, so it runs on a new thread instead of the handler's
			// thread.
			new Thread(checkNetworkRunnable).start();
		}
	};

	Runnable checkNetworkRunnable = new Runnable() {
		public void run() {
			try {
				Util.logD(this, " --- checkNetworkRunnable --- ");
				// Connected only when the device has a network and the server also answers.
				if (Util.isConnectedToNetwork() && WebService.checkConnectionToServer()) {                                                                                                           // Internet connection is available
					isConnected = true;
				} else {// No Internet connection available
					isConnected = false;
				}
				// Queues the next check before notifying the listener.
				checkNetworkStatus(false);
				// We are in different thread now, so we should change UI in UI Thread
				handler.postDelayed(new Runnable() {
					public void run() {
						listener.onConnectionUpdate(ConnectionChecker.this.isConnected);
					}
				}, 10);
			} catch (Throwable e) {
				// An exception skips the rescheduling above, so polling stops until start() is
				// called again.
				Util.logE(this, Util.getStackTrace(e));
			}
		}
	};

	public interface ConnectionListener {
		public void onConnectionUpdate(boolean isConnected);
	}
}
