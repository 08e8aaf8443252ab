package com.telrenix.device.model.climate;

import com.telrenix.datetime.DateTime;

public interface IClimateListener {

	/**
	 * Open DR event identifier and its action types.
	 */
    public static final String UD_INET_POLL_OPEN_DR_EVENT = "_11";
	/**
	 * The action codes are strings, but onDRPending receives the action type as an int.
	 */
	public static final String UD_INET_POLL_OPEN_DR_ERROR_ACTION = "1";
	public static final String UD_INET_POLL_OPEN_DR_PRICE_UPDATE_ACTION = "2";
	public static final String UD_INET_POLL_OPEN_DR_PENDING_UPDATE_ACTION= "3";

	/**
	 * This function is called when DR error occurs
	 */
	public void onError();
	
	
	/**
	 * This function is called when the prices are updated.
	 * @param price
	 * @param priceLevel
	 */
	public void onPriceChange(int price, int priceLevel);

	
	/**
	 * This function is called when Demand Response event is pending.
	 * 
	 * @param eventId Unique integer identifying the event.
	 * @param actionType Represents the reason for invoking this callback. See IClimateListener.UD_INET_POLL_OPEN_DR_* fields.
	 * @param time The event date and time.
	 */
	public void onDRPending(int eventId, int actionType, DateTime time);

}
