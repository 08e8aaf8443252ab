/*
 * Device-side contract that UDUpdater drives: verify the package entry, open a transfer for each
 * file, then reboot.
 */
package com.telrenix.autoupdate;

import java.io.InputStream;

public interface IUpdateHandler {
	
	public boolean reboot(final String codeName);
	
	public boolean verifyUpdatePackage (final InputStream is, final long length);
	
	public IUpdaterResponse requestProgramUpdate(final String codeName, final int length);	
	
	public boolean isClientAuthenticated();


}
