/*
 * Fixed English labels for an alarm panel's menu entry, console login, export file and arm states.
 */
package com.telrenix.resources.nls;

public class ELKNLS
{

	public static final String	CONFIGURE_ELK_MENU_LABEL = "ELK M1XEP";
	public static final String	LOGIN_TO_ELK = "Go to ELK Console";
	/**
	 * Wrapped in <html> markup, so only a display that renders HTML shows it in bold.
	 */
	public static final String ELK_LOGIN_EXTERNAL_NETWORK_MESSAGE = "<html><b>Are you trying to access ELK RM remotely (from the internet)?</b></html>"; 
	public static final String	SAVE_ELK_CONFIG_LABEL = "Generate ELK Export File";
	public static final String	SAVE_EXPORT_AS = "Save ELK Export File As (.xml)";
	public static final String	DISABLE_MY_LIGHTING = "Disable All On/Off";
	/**
	 * Seven arm-readiness labels, from not ready through armed with bypass.
	 */
	public static final String[]	ARM_UP_LABELS =
	{		"Not Ready",
			"Ready To Arm",
			"Ready To Arm with Violated Zone",
			"Armed with Exit Timer",
			"Armed Fully",
			"Force Armed with Violated Zone",
			"Armed with Bypass"	};
	/**
	 * Seven arm-mode labels, with Disarmed at index 0.
	 */
	public static final String[]	ARM_STATUS_LABELS =
	{		"Disarmed",
			"Armed Away",
			"Armed Stay",
			"Armed Stay Instant",
			"Armed to Night",
			"Armed to Night Instant",
			"Armed to Vacation"	};
	
}
