/*
 * Process-wide busy counter: each setBusy(true) adds one, each setBusy(false) removes one, and
 * waitBusy polls every 50 milliseconds until the count is zero.
 */
package com.telrenix.common;

public class UDClientStatus {

	private static volatile short num_busy = 0;
	private static volatile boolean isStatusMonitorEnabled = true;

	public static void waitBusy() {
		while (isBusy()) {			
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {}
		}
	}

	public static boolean isBusy() {
		if(num_busy > 0) {
			return true;
		}
		return false;
	}

	public static synchronized void setBusy(boolean busy) {
		if(busy) {
			num_busy++;
		}
		else {
			// Floors at zero, so an extra release cannot leave the counter negative.
			if(num_busy > 0) {
				num_busy--;
			}
		}
	}

	public static boolean isStatusMonitorEnabled() {
		return isStatusMonitorEnabled;
	}

	public static void setStatusMonitorEnabled(boolean val) {
		isStatusMonitorEnabled = val;
	}

	public static synchronized void Stop() {
		num_busy = 0;
		isStatusMonitorEnabled = false;
	}
}
