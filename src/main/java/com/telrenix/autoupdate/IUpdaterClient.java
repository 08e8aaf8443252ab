/*
 * Progress and status callbacks that UDUpdater calls during an update: progress range, current
 * file name, bytes sent, failures, reboot and restart.
 */
package com.telrenix.autoupdate;

public interface IUpdaterClient {
	
        public void operationFailed(String myMsg);
	public void setMinimumLength(int min);
	public void setMaximumLength(int max);
	public void setCompletedLength (int completed);
	public void setFileName(final String fileName);
	public int getCurrentLength ();
	public void initiateDeviceReboot(final IUpdateHandler dev, final String codeName);
	public void restartClient();

}
