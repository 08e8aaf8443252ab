/*
 * Callback interface with the same event and action codes and the same three callbacks as
 * IAutoDRListener, but without the electricity reading callback or its code.
 */
package com.telrenix.device.model.elec;

import com.telrenix.datetime.DateTime;

public interface IElectricityListener {
	
	public static final String UD_INET_POLL_OPEN_DR_EVENT="_10";
	public static final String UD_INET_POLL_OPEN_DR_ERROR_ACTION="1";
	public static final String UD_INET_POLL_OPEN_DR_PRICE_UPDATE_ACTION="2";
	public static final String UD_INET_POLL_OPEN_DR_PENDING_UPDATE_ACTION="3";
	
	public void onError();
	public void onPriceChange(int newPrice, int newPriceLevel);
	public void onDRPending(int newCalendarVersion, int newNumberOfEvents, DateTime DRTime);
	
}
