/*
 * Defines the callback interface for usage alerts, each of which reports integer usage values.
 */
package com.telrenix.device.model;

public interface ISystemAlertsListener {
	public static final String UD_SYSTEM_ALERT_EVENT							= "_9";
	/**
	 * Alert codes "1" to "4" match one callback each, in declaration order.
	 */
	public static final String UD_SYSTEM_ALERT_ELEC_PEAK_DEMAND					= "1";
	public static final String UD_SYSTEM_ALERT_ELEC_MAX_UTLIZATION				= "2";
	public static final String UD_SYSTEM_ALERT_GAS_MAX_UTLIZATION				= "3";
	public static final String UD_SYSTEM_ALERT_WATER_MAX_UTILIZATION			= "4";
	
	/**
	 * Only the peak-demand alert also carries a provider value.
	 */
	public void onElectricityPeakDemandAlert(int electricityUsage, int electricityProvider);
	public void onElectricityMaxUtilizedAlert(int electricityUsage);
	public void onGasMaxUtilizedAlert(int gasUsage);
	public void onWaterMaxUtilizedAlert(int waterUsage);
}
