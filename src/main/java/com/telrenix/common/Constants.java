/*
 * Shared constants for UPnP discovery and control: the multicast group, timeouts, eventing and
 * description paths, node and link flag bits, device states, size limits and file paths. Several
 * are derived from others when the class is initialized, so changing a base value also changes its
 * dependents.
 */
package com.telrenix.common;

import com.telrenix.common.ui.GUISystem;

public class Constants {
	/**
	 * Standard SSDP multicast group address, paired with the port below.
	 */
	public final static String   	UPNP_GROUP_IP 		= "239.255.255.250";
	public final static int         UPNP_GROUP_PORT 	= 1900; //reserved by IANA for UPnP discovery

	public final static String      UD_UPNP_DEVICE	="urn:udi-com:device:";

	public final static int 		UPNP_SEARCH_TIMEOUT					= 1000;
	public final static int 		UPNP_SOAP_ACTION_LONG_TIMEOUT 		= 60000;
	public final static int 		UPNP_SOAP_ACTION_TIMEOUT 			= 20000;
	public final static int 		UPNP_SOAP_CONNECT_TIMEOUT 			= 10000;
	public final static int 		UPNP_SUBSCRIPTION_RESPONSE_TIMEOUT 	= 10000;
	public final static int 		URL_CONNECT_TIME_OUT 				= 5000;


	/**
	 * The same reuse-socket marker, with and without angle brackets.
	 */
	public final static String       SUBSCRIPTION_REUSE_SOCKET 	  = "<REUSE_SOCKET>";
	public final static String       SOAP_SUBSCRIPTION_REUSE_SOCKET  = "REUSE_SOCKET";
	public final static int 		 EVENTS_HANDLER_BACKLOG 		 = 50;
	public final static String       UD_EVENTING_URL 			     = "/eventing";
	public final static String       UD_SUBSCRIPTION_DURATION 		 = "infinite";

	public final static String DEFAULT_DESCRIPTION_URL				 = "/desc";
	public final static String UD_CONFIG_URL_TAG		   			 = "__CU";

	/**
	 * Single-bit flags meant to be combined and tested with bitwise operators; for example 0x04 |
	 * 0x08 gives 0x0C.
	 */
	public final static char NODE_IS_A_GROUP				= 0x04;
	public final static char NODE_IS_ROOT					= 0x08;
	public final static char NODE_IS_IN_ERR					= 0x10;
	public final static char NODE_IS_MASTER				= 0x10;

	/**
	 * 16 and 32 are the single bits 0x10 and 0x20.
	 */
	public final static char UD_LINK_MODE_MASTER		   	= 16;
	public final static char UD_LINK_MODE_SLAVE				= 32;

	public final static int DEV_ST_INITIALIZING				= 0;
	public final static int DEV_ST_QUERYING		    		= 1;
	public final static int DEV_ST_SEARCHING				= 2;
	public final static int DEV_ST_BUSY		    			= 3;
	/**
	 * The ready state is 10, not 4, so code comparing states cannot assume consecutive values.
	 */
	public final static int DEV_ST_READY					= 10;

	public final static short DEVICE_ALIVE_INTERVAL			= 10;
	/**
	 * Evaluates to 10 * 1000 = 10000.
	 */
	public final static int DEVICE_ALIVE_INTERVAL_SEC = DEVICE_ALIVE_INTERVAL * 1000;

	public final static String UD_MAIL_TO_PROVIDERS_URL		= "/WEB/MAILTO.XML";
	public final static String UD_GEO_LOCATIONS_URL			= "/WEB/LATLONG.XML";

	/**
	 * The sentinel value and the text shown in its place are kept as a pair.
	 */
	public final static String  CONTROL_NOT_AVAILABLE 				= "@#$&";
	public final static String  CONTROL_NOT_AVAILABLE_STRING 		= "N/A";

	public final static String  UD_AUTO_UPDATE_PRODUCT_UPDATES 		= "http://vendor.example/auto_update/updates_config";
	
	
	/**
	 * Reuses the SOAP connect timeout, so it is 10000 and follows any change there.
	 */
	public final static int 	SSDP_RECEIVE_TIME_OUT 				= UPNP_SOAP_CONNECT_TIMEOUT;
	/**
	 * 256 * 1024 = 262144.
	 */
	public static final int 	HTTP_BUFFER_SIZE 					= 256 * 1024;
	
	public static final char 	UD_EXTERNAL_URL 					= 'x';
	/**
	 * Concatenating the char gives the path "/x".
	 */
	public static final String 	UD_EXTERNAL_URL_PATH	 			= "/" + UD_EXTERNAL_URL;

	public static final int MIN_USERID_PWD_LENGTH = 3;
	public static final int MAX_USERID_PWD_LENGTH = 10;
	
    public final static String AUTO_UPDATE_FILE = GUISystem.UD_UI_CONFIG_DIR_ROOT + "ud.zip";

	public final static char ENABLE_INTERNET_ACCESS_FLAG = 0x18;
	public final static char DISABLE_INTERNET_ACCESS_FLAG = 0x26;

    //elk
    public final static String ELK_DISARM_COMMAND = "a0";
    public final static String ELK_ARM_TO_NEXT_AWAY_MODE = "a7";
    public final static String ELK_ARM_TO_NEXT_STAY_MODE = "a8";

    //SSL certificates
    public final static String DEFAULT_SSL_CERTIFICATE_DN = "C=US, ST=California, L=Los Angeles, O=Example, OU=ISY, CN=default.vendor.example";
    public final static String INSTEON_SSL_MGMT_URL = "https://vendor.example/ssl/insteon";
    public final static String UPB_SSL_MGMT_URL = "https://vendor.example/ssl/upb";
    
    
	//various files
	public final static String WORKING_SECURITY_CONF_FILE 	= "/CONF/UD.DCF";
	/**
	 * The bare file name of the path above, without its folder.
	 */
	public static final String SECURITY_FILE_NAME			= "UD.DCF";


}
