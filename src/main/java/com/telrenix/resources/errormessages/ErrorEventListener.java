/*
 * Callback that Errors.showError calls for each error; returning false stops Errors' own report.
 */
package com.telrenix.resources.errormessages;

public interface ErrorEventListener {
	public boolean errorOccured(int error, String message, Object object);
}
