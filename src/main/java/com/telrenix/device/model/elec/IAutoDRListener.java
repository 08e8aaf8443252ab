/*
 * Callback interface for demand-response events: errors, price changes, pending events with their
 * time, and electricity readings. It also holds the string codes for the polled event and its
 * actions.
 */
package com.telrenix.device.model.elec;

import com.telrenix.datetime.DateTime;

public interface IAutoDRListener {
	
	public static final String UD_INET_POLL_OPEN_DR_EVENT="_10";
	public static final String UD_INET_POLL_OPEN_DR_ERROR_ACTION="1";
	public static final String UD_INET_POLL_OPEN_DR_PRICE_UPDATE_ACTION="2";
	public static final String UD_INET_POLL_OPEN_DR_PENDING_UPDATE_ACTION="3";
	
	public static final String UD_MOD_ELEC_UTILIZATION_CHANGED="4";
	
	public void onError();
	public void onPriceChange(int newPrice, int newPriceLevel);
	public void onDRPending(int newCalendarVersion, int newNumberOfEvents, DateTime DRTime);
	public void onElectricityUtilizationChange(float Current, float Voltage, float Power, float Energy);
	
}
