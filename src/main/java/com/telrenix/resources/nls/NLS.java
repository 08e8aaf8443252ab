/*
 * Holds the English text shown by the program's user interface: fixed labels, menu names, titles
 * and messages as public static constants, plus a few static methods that build messages from
 * runtime values. Each of those methods appends the caller's values into fixed HTML fragments with
 * a StringBuffer and does no escaping, so any markup in an argument becomes part of the output.
 * getSchedule turns a schedule's fields into a one-line description, picking its wording from the
 * frequency string and a numeric type compared with three private short codes. getSystemStatus
 * maps status codes from Constants to text. The arrays are built at class initialization, and
 * freqs copies entries from dowNames, so dowNames must be declared first.
 */
package com.telrenix.resources.nls;

import com.telrenix.common.Constants;

import java.util.ArrayList;

/**
 * Every member is static, so callers read NLS.X directly; no constructor is declared, so the
 * default public one exists but an instance adds nothing.
 */
public class NLS {

	
	// ********** some common labels
	public static final String UD_COPY_RIGHT = "Copyright 2004-2008 Acme Controls Corp. All Rights Reserved.";	
	public static final String RELOAD_LABEL = "Reload";
	/**
	 * The constant name and the shown word differ: code that uses APPLY_LABEL displays "Save", so
	 * look up uses by name, not by text.
	 */
	public static final String APPLY_LABEL = "Save";
	public static final String TEST_LABEL = "Test";
	public static final String REFRESH_LABEL = "Refresh";
	public static final String REMOVE_LABEL = "Remove";
	public static final String REMOVED = "Removed";
	/**
	 * Same text as REMOVE_LABEL; the two are separate constants, so changing one leaves the other
	 * as it is.
	 */
	public static final String TOGGLE_REMOVE_LABEL = "Remove";
	public static final String FAILED = "Failed";
	public static final String COMPLETED = "Completed";
	public static final String REMOVE_ALL_LABEL = "Remove All";
	public static final String ADD_LABEL = "Add";
	public static final String RESTORE_DEFAULTS_LABEL = "Restore Defaults";
	public static final String EDIT_LABEL = "Edit";
	public static final String RESET_LABEL = "Reset";
	public static final String UPDATE_LABEL = "Update";
	public static final String IS_LOAD_LABEL = "Is Load";
	public static final String NOT_APPLICABLE_LABEL = "N/A";
	public static final String IP_LABEL = "IP Address";
	public static final String PORT_LABEL = "Port";
	/**
	 * The padding spaces are part of the value, so anything displaying it shows them; trimming the
	 * string makes the title narrower.
	 */
	public static final String MAIN_TAB = "         Main         "; 
	public static final String PROGRAM_SUMMARY_TAB = "Program Summary";
	public static final String PROGRAM_DETAILS_TAB = "Program Details";
	public static final String CONFIGURATION_TAB = "Configuration";
	public static final String CONFIGURATION_LABEL = "Configuration";
	
	public static final String YES_LABEL = "Yes";
	public static final String NO_LABEL = "No";
	
	public static final String TO = "To";
	public static final String WITH = "With";
	/**
	 * Named SWAP, but the shown text is "Replace".
	 */
	public static final String SWAP = "Replace";
	public static final String DEVICE = "Device";
	/**
	 * The trailing space, also found in UNSUPPORTED, INTERNET_ACCESS and MY_URL, lets a word be
	 * joined by plain concatenation: UNKNOWN + DEVICE gives "Unknown Device".
	 */
	public static final String UNKNOWN = "Unknown ";
	public static final String UNSUPPORTED = "Unsupported ";
	public static final String THERMOSTAT = "Thermostat";
	public static final String OLD = "Old";
	public static final String IN_PROGRESS = "In Progress";	
	public static final String INTERNET_ACCESS = "Internet Access ";
	public static final String MY_URL = "My URL ";
	public static final String DISABLE = "Disable";
	public static final String DISABLED = "Disabled";
	public static final String ENABLE = "Enable";
	public static final String ENABLED = "Enabled";
	public static final String DISABLE_INTERNET_ACCESS = "Disable Internet Access";
	public static final String ALL_ON_LABEL = "All On";
	public static final String ALL_OFF_LABEL = "All Off";
	
	public static final String NO_NETWORK_CONNECTIVITY = "No Netwok!";
	public static final String NO_NETWORK_CONNECTIVITY_MESSAGE = "<html><b>There's no network connectivity. What would you like to do?</b></html>";
	public static final String RETRY_LABEL = "Retry";

	public static final String AU_ENTER_USER_CRED = "Please Enter AutoUpdate Userid/Password";
	public static final String AU_AUTH_FAILED = "Authorization Failed!";
	public static final String AU_STATUS = "AutoUpdate Status";
	public static final String AU_MISSING_PROD_INFO = "Failed retrieving product update information";
	public static final String AU_FAILED_RETRIEVING_IMAGE = "Failed Retrieving the Update Image";
	public static final String UPDATE_AVAILABLE_TOOLTIP_TEXT = "Please use the Help Menu to automatically upgrade";

	public static final String NAME_LABEL = "Name";
	public static final String USER_ID_LABEL = "User ID";
	public static final String PASSWORD_LABEL = "Password";
	public static final String ADDRESS_LABEL = "Address";
	public static final String CLOCK_LABEL = "Clock";
	public static final String CLOCK_MANUALLY_ADJUST_LABEL = "Manually Adjust the Clock";
	public static final String CLOCK_ADJUST_TO_HOST_LABEL = "Synchronize the Clock with Computer's Time";
	public static final String CLOCK_ADJUST_TO_NTS_LABEL = "Synchronize with Internet Time";
	
	
	public static final String NOTIFICATIONS_RECEPIENTS_LABEL = "Recipients";	
	public static final String NOTIFICATIONS_MESSAGING_PROVIDERS_LABEL = "Notifications Settings";
	public static final String SMTP_SETTINGS ="SMTP Settings" ;
	public static final String NOTIFICATIONS_DEFAULT_MESSAGING_PROVIDER_LABEL = "Regular email";
	public static final String NOTIFICATIONS_DEFAULT_INSTRUCTIONS = "Please enter your full email address here";
	public static final String DEFAULT_SMTP = "Use Default";
	public static final String SMTP_SERVER = "SMTP Server";
	public static final String SMTP_PORT = "SMTP Port";
	public static final String SMTP_FROM = "From";
	public static final String SMTP_USE_TLS = "Use TLS";


	public static final String OPEN_DR_CONFIGURATION_LABEL = "Open DR";
	public static final String CLIMATE_CONFIGURATION_LABEL = "Climate";
	/**
	 * As with MAIN_TAB, the surrounding spaces belong to the label and are shown with it.
	 */
	public static final String IR_CONFIGURATION_LABEL = "  IR  ";
	public static final String ELECTRICITY_CONFIG_LABEL = " Electricity ";
	public static final String COMMON_SETTINGS_LABEL = "Common Settings";
	public static final String MODULE_POLL_INTERVAL = "Polling Interval (sec)";
	public static final String MODULE_BASE_PRICE = "Base Price (cent)";
	
	public static final String FIND_LABEL = "Find";
	public static final String CITY_LABEL = "City?";
	public static final String CITY_MESSAGE = "Please enter your zipcode or full/partial name of your city";
	
	public static final String AUTO_DR_SERVER="Server URL";
	public static final String AUTO_DR_SETTINGS="Open-DR Settings";
	public static final String AUTO_DR_STATUS = "Electricity Pricing (Base/Current)";
	public static final String PRICE_LABEL="Price";
	public static final String ELECTRICITY_METER_SETTINGS = "Electricity Meter Settings";
	
	public static final String CLIMATE_SETTINGS_LABEL = "WeatherBug\u2122 Settings";
	public static final String CLIMATE_LOCATION_ID = "Location ID";
	/**
	 * Index 0 is "Area" and index 1 is "Station"; code that picks a type by index relies on this
	 * order.
	 */
	public static final String[] CLIMATE_LOCATION_TYPES = {"Area", "Station"};
	public static final String CLIMATE_LOCATION_TYPE = "Observation Type";
	public static final String[] CLIMATE_UNIT_TYPES = {"English (\u00b0F)", "Metric(\u00b0C)"};	
	public static final String[] CLIMATE_UNIT_TYPES_SYMBOLS = {"\u00b0F", "\u00b0C"};	
	/**
	 * Two entries, index 0 "mbar" and index 1 "pascal", the same length as the unit type arrays
	 * above.
	 */
	public static final String[] CLIMATE_PRESSURE_UNIT_TYPES_SYMBOLS = {"mbar", "pascal"};
	public static final String CLIMATE_SPEED_MPH = "mph";
	public static final String CLIMATE_SPEED_KMH = "km/h";
	public static final String CLIMATE_UNIT_TYPE = "Unit";
	public static final String CLIMATE_CHOOSE_AREA_LABEL = "Choose Area";
	public static final String CLIMATE_CHOOSE_STATION_LABEL = "Choose Station";	
	/**
	 * Sixteen compass points in clockwise order starting at north, so neighbouring entries differ
	 * by 360/16 = 22.5 degrees; index 4 is "E" and index 8 is "S".
	 */
	public static final String[] CLIMATE_WIND_DIRECTION_SYMBOLS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", 
			"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};		
	
	public static final String CLIMATE_ATT_TEMPERATURE = "Temperature";
	public static final String CLIMATE_ATT_TEMPERATURE_HIGH = "Temperature High";
	public static final String CLIMATE_ATT_TEMPERATURE_LOW = "Temperature Low";
	public static final String CLIMATE_ATT_TEMPERATURE_RATE = "Temperature Rate";
	public static final String CLIMATE_ATT_FEELS_LIKE = "Feels Like";
	public static final String CLIMATE_ATT_HUMIDITY = "Humidity";
	public static final String CLIMATE_ATT_HUMIDITY_RATE = "Hummidity Rate";
	public static final String CLIMATE_ATT_PRESSURE = "Pressure";
	public static final String CLIMATE_ATT_PRESSURE_RATE = "Pressure Rate";
	public static final String CLIMATE_ATT_DEWPOINT = "Dew Point";
	public static final String CLIMATE_ATT_GUST_WIND_SPEED = "Gust Wind Speed";
	public static final String CLIMATE_ATT_GUST_WIND_DIRECTION = "Gust Wind Direction";
	public static final String CLIMATE_ATT_WIND_SPEED = "Wind Speed";
	public static final String CLIMATE_ATT_WIND_SPEED_AVG = "Wind Speed Average";
	public static final String CLIMATE_ATT_WIND_DIRECTION = "Wind Direction";
	public static final String CLIMATE_ATT_WIND_DIRECTION_AVG = "Wind Direction Average";
	public static final String CLIMATE_ATT_MOON_PHASE = "Moon Phase";
	public static final String CLIMATE_ATT_RAIN_TODAY = "Rain Today";
	public static final String CLIMATE_ATT_LIGHT = "Light";
	public static final String CLIMATE_ATT_LIGHT_RATE = "Light Rate";


	public static final String PENDING_NOTIFICATIONS = "Pending Notifications";
	public static final String RENAME_LABEL = "Rename";
	public static final String NODE_LABEL = "Node";
	/**
	 * Several labels below are built by concatenating GROUP_LABEL, so "Scene" here also changes
	 * REMOVE_FROM_GROUP_LABEL, MOVE_TO_GROUP_LABEL, CHOOSE_GROUP and MANAGEMENT_GROUP. These are
	 * all compile-time constants, so Java inlines their values into the classes that use them, and
	 * those classes keep the old text until they are recompiled.
	 */
	public static final String GROUP_LABEL = "Scene";
	public static final String GROUPS_LABEL = "Scenes";		
	public static final String GROUP_LABELS = "<html><b>Available Scenes:</b></html>";
	public static final String QUERY_ALL_LABEL = "Query";
	/**
	 * Only used to build REMOVE_FROM_GROUP_LABEL on the next line; the trailing space separates it
	 * from the scene word.
	 */
	private static final String REMOVE_FROM = "Remove from ";
	/**
	 * Evaluates to "Remove from Scene".
	 */
	public static final String REMOVE_FROM_GROUP_LABEL = REMOVE_FROM + GROUP_LABEL;
	/**
	 * Evaluates to "Add to Scene ...".
	 */
	public static final String MOVE_TO_GROUP_LABEL = "Add to "+GROUP_LABEL+" ...";
	public static final String MOVE_LABEL = "Add";
	public static final String CHOOSE_GROUP = "Choose " + GROUP_LABEL;
	public static final String CHOOSE_DEVICE = "Choose Device";
	public static final String COPY_LABEL = "Copy Attributes";
	public static final String COPY_TO_ALL_LABEL = "Copy to All";
	public static final String PASTE_LABEL = "Paste Attributes";
	public static final String NEW_LABEL = "New";
	public static final String RELATIONSHIPS_LABEL = "Relationships";
	public static final String CONTROL_LABEL = "Control";
	public static final String VALUE_LABEL = "Value";
	public static final String TIME_LABEL = "Time";
	public static final String USER_LABEL = "User";
	public static final String LOG_TYPE_LABEL = "Log Type";

	public static final String AUTHENTICATE_LABEL = "Authenticate";
	public static final String RETRY_AUTHENTICATION_LABEL = "Retry Authentication";
	
	public static final String MANAGES_LABEL = "Manages";
	public static final String IS_MANAGED_BY_LABEL = "Is Managed By";
	public static final String MANAGEMENT_GROUP = "Managed " + GROUP_LABEL;
	public static final String CONTROLLER = "Controller";
	public static final String RESPONDER = "Responder";
	public static final String SETTING_D2D_RULES = "Setting D2D Rules";
	
	public static final String GLOBAL_LABEL = "Global";
	public static final String ROOT_NODE_LABEL = "Network";
	//Dialog titles
	public static final String INFO_TITLE = "Information";
	public static final String OK_LABEL = "Ok";
	public static final String CANCEL_LABEL = "Cancel";
	public static final String NOTES_LABEL = "Notes";
	public static final String PROPERTIES_LABEL = "Properties";
		
	public static final String INSTALLING_LABEL = "Installing: ";
	public static final String UPDATING_CONFIGURATION = "Restoring: ";
	public static final String REBOOT_LABEL = "Installing:  Firmware & Rebooting";
	public static final String RESTART_BROWSER = "Please reopen the browser";
	public static final String REBOOTING = "<html><b>ISY will now be rebooted for the settings to take effect</b></html>";
	public static final String INVALID_UPGRADE_FILE = "Invalid or incompatible upgrade file";
	public static final String INVALID_SYS_LOAD_FILE = "Invalid system configuration file";
	public static final String CONFIRM_TITLE = "Confirm";
	public static final String WARNING_TITLE = "Warning";
	public static final String SECURITY_WARNING_TITLE = "Security Warning";
	public static final String SECURITY_LABEL = "SSL Certificate Management";
	public static final String REQUEST_SSL_CERTIFICATE = "Request/Manage SSL Certificates";
	public static final String INSTALL_SSL_CERTIFICATE = "Install Existing SSL Certificate";
	public static final String CONFIRM_MOVE_TITLE = "Confirm Add" ;
	public static final String CHOOSE_TITLE = "Choose";
	public static final String CHOOSE_UPGRADE_FILE =  "Choose Upgrade File" ;
	public static final String CHOOSE_SSL_CERTIFICATE_FILE =  "Choose SSL Certificate File" ;
	public static final String BACK_UP_CONFIGURATION_TITLE = "Backup ISY Configuration As";
	public static final String SAVE_SSL_CERTIFICATE_AS = "Save SSL Certificate As";
	public static final String SAVE_LOG_FILE_TITLE = "Save Log To ..." ;
	public static final String SAVE_FILE_TO = "Save File To ..." ;
	public static final String DEFAULT_BACKUP_FILENAME  = "ISY Backup.zip";
	public static final String APPLY_ALL = "Save and Copy to all in ";
	public static final String RETRIEVING_SYSTEM_CONFIGURATION = "Retrieving System Configuration";
	public static final String SAVING_SYSTEM_FILE = "Backing up: ";
	public static final String ALREADY_MASTER_TITLE = "Already a controller";
	public static final String EXPAND_ALL_LABEL = "Expand All";
	public static final String COLLAPSE_ALL_LABEL = "Collapse All";
	public static final String SORT_TREE = "Sort";
	public static final String LINK_WITH_QUESTION = "Link With?";

	public static final String ADMINISTRATION_MENU_LABEL = "File";
	public static final String LOGON_MENU_LABEL = "Logon";
	public static final String SET_UID_PASS_MENU_LABEL = "Set Userid/Password";
	public static final String SAVE_SYS_CONFIGURATION_MENU_LABEL = "Backup ISY";
	public static final String SAVED_FILE_AS = "Saved File As ...";
	public static final String LOAD_SYS_CONFIGURATION_MENU_LABEL = "Restore ISY";
	public static final String RESTORE_MENU_LABEL = "Restore";
	public static final String RESTORE_DEVICE_MENU_LABEL = "Restore Device";
	public static final String RESTORE_DEVICES_MENU_LABEL = "Restore Devices";
	public static final String EXIT_MENU_LABEL = "Exit";
		
	public static final String MENU_COPY_TO_CLIPBOARD = "Copy to Clipboard";	
	public static final String MENU_COPY_SELECTED = "Copy";
	public static final String SELECTED_MENU_LABEL = "Selected";
	public static final String DEVICE_MANAGEMENT_MENU_LABEL = "Link Management";
	public static final String START_LINKING_MENU_LABEL = "Start Linking";
	public static final String STOP_LINKING_MENU_LABEL = "Cancel Linking";
	public static final String IS_LINKING_TITLE = "Linking In Progress";
	public static final String IS_LINKING_MESSAGE = "<html><b>Click on the <font color=\"red\">CANCEL</font> button to stop linking.</b></html>";
	

	public static final String HELP_MENU_LABEL = "Help";
	public static final String ABOUT_MENU_LABEL = "About";	
	public static final String USER_GUIDE_MENU_LABEL = "User Guide";
	public static final String CHECK_FOR_UPDATES_LABEL = "Check for Updates";
	public static final String MANUAL_UPDATE_MENU_LABEL = "Manually Upgrade";
	public static final String AUTO_UPDATE_MENU_LABEL = "Automatically Upgrade";		
		
	public static final String TOOLS_MENU_LABEL = "Tools";
	public static final String TREND_MENU_LABEL = "Trend (Chart)";
	public static final String LOG_MENU_LABEL = "Log";
	public static final String RESET_HISTORY_LABEL = "Clear Log";
	public static final String USE_EXCEL_MESSAGE = "<html><b>Would you like to view your log in Excel?</b></html>";
	
	public static final String FLOORPLAN_LABEL = "Floor Plan";
	public static final String TOPOLOGY_LABEL = "Generate Topology";
	public static final String SAVE_TOPOLOGY_AS = "Save Topology As (.html)";
	
	public static final String ERROR_TITLE = "Error";

	public static final String FORUM_MENU_LABEL = "Acme Forum";
	public static final String WIKI_MENU_LABEL = "Acme Wiki (Help Contents)";

	public static final String SYSTEM_CONFIGURATION_LABEL = "System";
	public static final String SECURITY_SYSTEM_LABEL = "Security System";
	public static final String ARM_STAY_LABEL = "Arm Stay";
	public static final String ARM_AWAY_LABEL = "Arm Away";
	public static final String DISARM_LABEL = "Disarm";
	public static final String SECURITY_CODE = "Security Code";


	/**
	 * Wraps the search text in red between fixed HTML, e.g. "Port" gives <html>Areas Containing
	 * <font color="red">Port</font> :</html>. A null argument is appended by StringBuffer as the
	 * text "null".
	 */
	public static final String getAreasContainingMessage(String containing) {
		StringBuffer b = new StringBuffer("<html>Areas Containing <font color=\"red\">");
		b.append(containing);
		b.append("</font> :</html>");
		return b.toString();
	}

	/**
	 * Built like getAreasContainingMessage, with "Stations in" before the red area name.
	 */
	public static final String getStationsInAreaMessage(String containing) {
		StringBuffer b = new StringBuffer("<html>Stations in <font color=\"red\">");
		b.append(containing);
		b.append("</font> :</html>");
		return b.toString();
	}
	
	public static final String STOP_LABEL = "Stop";
	public static final String START_LABEL = "Start";	
	public static final String LOAD_LABEL = "Load";	
	public static final String COUNT_LABEL = "Count";		
	
	
	public static final String NO_SCAN_IGNORE_LINKS = "Remove existing links";
	public static final String SCAN_NETWORK_IGNORE_LINKS = "Add devices found in links and remove existing links";
	public static final String SCAN_NETWORK_IMPORT_LINKS = "Add devices found in links and keep existing links";	

	/**
	 * Index 0 is "System" and 4 is the last; indexes 3 and 4 both give "Program". The array is
	 * public and not final, so any class can replace it or its entries.
	 */
	public static String[] log_uids = {"System",  "Driver", "Web", "Program", "Program"};
	//Dialog messages
	public static StringBuffer alreadyAMaster(String node, String group, boolean make_slave) {
		// Returns the StringBuffer itself rather than a String, so the caller can keep appending
		// to the message before showing it.
		StringBuffer msg = new StringBuffer("<html><b><font color=\"red\">");
		msg.append(node);
		msg.append("</font> ");
		msg.append("is already a controller for <font color=\"red\">");
		msg.append(group);
		msg.append("</font>. ");

		// Only when make_slave is true is the question and the closing </b></html> appended;
		// otherwise the buffer ends after "</font>. " and whatever the caller appends comes after
		// that.
		if (make_slave) {
			msg.append("Would you like to make it a responder?</b></html>");	
		}
		return msg;
	}
	
	/**
	 * freqs copies entries from here by index, so reordering this array changes freqs. freqs[0] is
	 * dowNames[6] "Sat", freqs[1] is "Sun" and so on to freqs[6] "Fri", followed by "Once",
	 * "Everyday", "Every" and "Hold" at indexes 7 to 10.
	 */
	public static final String[]  dowNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	/**
	 * Twelve entries, index 0 "January" to index 11 "December"; the array is public and not final.
	 */
	public static String[] monthNames = { "January", "February", "March", "April", "May", "June", "July", "August",
			"September", "October", "November", "December" };

	//ISY Program Frequencies
	public static final String freqs[] = {dowNames[6], dowNames[0], dowNames[1], dowNames[2], dowNames[3], dowNames[4], dowNames[5], "Once", "Everyday", "Every", "Hold"};
	
	public static final String FREQUENCY_REPEATS = "Repeats";
	
	public static final String ADJUST_DATE_TIME = "Adjust Date & Time";
	public static final String SCHEDULE_CONFIGURATOR = "Schedule Configurator";
	public static final String DAY_LIGHT_SAVINGS = "Daylight Saving";

	
	public static final String SCHEDULER_ACTIVE_COLUMN_NAME = "Active";
	public static final String SCHEDULER_ON_HOLD_COLUMN_NAME = "On Hold";
	public static final String SCHEDULER_LAST_RUN_COLUMN_NAME = "Last Run";
	
	public static final String LOCATION_LABEL = "Location";
	public static final String DESCRIPTION_LABEL = "Notes";
	
	public static final String CONFIRM_RESET_HISTORY = "<html><b>This action permanently removes all the log entries collected thus far.<br><br>Would you like to Proceed?</b></html>";
	public static final String RUN_AT_STARTUP = "Run at Startup";
	public static final String CHANGE_LOCATION = "Change Location";
	public static final String UNKNOWN_LOCATION = "Unknown Location";
	public static final String CUSTOM_LOCATION = "Custom Location";
	public static final String LATITUDE_LABEL = "Lat";
	public static final String LONGITUDE_LABEL = "Long";
	public static final String TIME_ZONE_LABEL = "Timezone Offset (GMT)";
	public static final String SUNRISE_LABEL = "Sunrise";
	public static final String SUNSET_LABEL = "Sunset";
	
	/**
	 * These codes are compared only against getSchedule's type argument. Type 0 makes a Hold
	 * schedule read "Hold on <date>"; type 2 selects the "at <time>" wording; type 3 selects the
	 * "from ... to ..." wording.
	 */
	private static final short HOLD_SCHEDULE_ITEM_ONCE = 0;
	private static final short NON_HOLD_SCHEDULE_ITEM = 2;
	private static final short NON_HOLD_SCHEDULE_ITEM_DURATION = 3;
	

	/**
	 * Both names are placed in red; name gets a trailing space inside its font tag, then " from "
	 * and friendlyName, ending with a question mark.
	 */
	public static String removeNodeFromISY(String name, String friendlyName ) {
		StringBuffer x = new StringBuffer("<html><b>Would you like to permanently remove <font color=\"red\">");
		x.append(name);
		x.append(" </font>");
		x.append(" from <font color=\"Red\">");
		x.append(friendlyName);
		x.append("?</b></html>");

		return x.toString();
	}

	/**
	 * The returned text ends with a newline after the closing </html> tag.
	 */
	public static final String removeGroupFromISY( String name) {
		StringBuffer x =  new StringBuffer("<html><b>Would you like to permanently remove the <font color=\"red\">");
		x.append(name);
		x.append(" </font>scene?</b></html>\n");
		
		return x.toString();
	}

	/**
	 * One-argument form: only the version, in red, inside a bold sentence.
	 */
	public static final String updateAvailable( String version) {
		StringBuffer x = new StringBuffer("<html><b>Version <font color=\"red\">");
		x.append(version);
		x.append("</font> is now available!</b></html>");
		return x.toString();
	}

	/**
	 * Three-argument form: version and device name in red, a yes/no question, then a horizontal
	 * rule, after which description is appended as given, so it may carry its own HTML.
	 */
	public static final String updateAvailable( String dev_name, String version, String description) {
		StringBuffer x = new StringBuffer("<html><b>Updated version <font color=\"red\">");
		x.append(version);
		x.append("</font> is now available for <font color=\"red\">");
		x.append(dev_name);
		x.append("</font><br>");
		x.append("Would you like to update your system now?<hr>");
		x.append(description);
		

		return x.toString();
	}
    
	public static final String SYSTEM_UPDATE_MESSAGE = "<html>Please do <b>not</b> power off/unplug the system or make adjustments to linked/attached devices</html>";
	public static final String SYSTEM_UPTO_DATE = "<html><b>Your system is up to date!</b></html>";
	public static final String BACKUP_BEFORE_UPDATE = "<html><b>It is strongly recommended that you take a backup of the current configuration. Would you like to take a backup now?</b></html>";
	public static final String REINSTALL_CERTIFICATE = "Please reinstall the certificate";
	public static final String NOT_IMPLEMENTED = "Not Implemented Yet!";
	
	/**
	 * The case labels must be compile-time constants in Constants; a code that matches none of the
	 * five, including any new status added there, returns "Status Unknown" until a case is added
	 * here.
	 */
	public static final String getSystemStatus(int status) {
		switch (status) {
		case Constants.DEV_ST_INITIALIZING:
			return "Initializing System";
		case Constants.DEV_ST_QUERYING:
			return "Querying System";
		case Constants.DEV_ST_SEARCHING:
			return "Linking";
		case Constants.DEV_ST_BUSY:
			return "System Busy";
		case Constants.DEV_ST_READY:
			return "Ready";
		default:
			return "Status Unknown";
		}
	}

	/**
	 * Four roles in order, index 0 "Read Only" to index 3 "Admin".
	 */
	public static final String[] HTML_ROLE_LIST = {"Read Only", "Basic", "Advanced", "Admin"};
	public static final String COMPACT_EMAIL_LABEL = "Send compact notifications";
	public static final String QUERY_ON_INIT_LABEL = "Query at Restart";
	public static final String CATCHUP_LABEL = "Catch up schedules at Restart";
	/**
	 * The "(m:s)" in the text tells the user the value is entered as minutes and seconds.
	 */
	public static final String GRACE_PERIOD_LABEL	= "Missed Schedule Grace Period (m:s)";
	public static final String INTERNET_TIME = "Internet Time";
	public static final String PROGRAMS_SETTINGS = "System";
	public static final String GROUP_MEMBERSHIP_LABEL = "Membership";
	public static final String SYNCH_NOW = "Synchronize Now";
	
	

	/**
	 * Only some arguments are read on each path: days only for day-of-week schedules, the
	 * to-fields only for from/to wording, and ftime or ftime_time_string depending on the branch.
	 * On every path Sunrise is checked before Sunset, so if both flags are true the text says
	 * "Sunrise".
	 */
	public static final String getSchedule(short type, boolean isFromSunrise, boolean isFromSunset, boolean isToSunrise, boolean isToSunset, short fSunriseSunsetOffset, 
			short tSunriseSunsetOffset, String frequency, String ftime, String ftime_time_string, String ftime_date_string, String ttime, 
			String ttime_time_string, ArrayList<String> days) {
		StringBuffer freq = new StringBuffer();

		// Matching is exact and case-sensitive. "Once", "Everyday" and "Hold" match freqs[7],
		// freqs[8] and freqs[10]; "Every" (freqs[9]) and any other text fall through to the
		// day-of-week branch. A null frequency throws NullPointerException here.
		if (frequency.equals("Once")) {
			freq.append("Once on ");


			// A sun-based one-time schedule needs the date string plus the event, e.g. "Once on
			// <date> at Sunset". Otherwise the full ftime is appended as given.
			if (isFromSunrise || isFromSunset) {
				freq.append(ftime_date_string);
				freq.append(" at ");
				if (isFromSunrise) {
					freq.append("Sunrise");
				} else if (isFromSunset){
					freq.append("Sunset");
				}
			} else {
				freq.append(ftime);
			}

		} else if (frequency.equals("Everyday")) {
			freq.append("Everyday ");
			// Only types 2 and 3 add a connecting word. With any other type the result runs
			// straight on, e.g. "Everyday Sunrise".
			if (type == NON_HOLD_SCHEDULE_ITEM) { 
				freq.append("at ");
			}else if (type ==  NON_HOLD_SCHEDULE_ITEM_DURATION)  {
				freq.append("from ");
			}

			if (isFromSunrise) {
				freq.append("Sunrise");
			} else if (isFromSunset){
				freq.append("Sunset");
			} else {
				freq.append(ftime_time_string);
			}

			// Example: type 3, isFromSunset true, isToSunset false, ttime_time_string "22:00"
			// gives "Everyday from Sunset to 22:00".
			if (type ==  NON_HOLD_SCHEDULE_ITEM_DURATION)  {
				freq.append(" to ");

				if (isToSunrise) {
					freq.append("Sunrise");
				} else if (isToSunset){
					freq.append("Sunset");
				} else {
					freq.append(ttime_time_string);
				}
			}
		} else if (frequency.equals("Hold")) {
			freq.append("Hold");
			// Type 0 gives "Hold on <date>"; any other type uses the full ftime and ttime strings
			// in "Hold from ... to ...".
			if (type ==  HOLD_SCHEDULE_ITEM_ONCE) { 
				freq.append( " on ");
				freq.append(ftime_date_string);
			} else {
				freq.append(" from ");
				freq.append(ftime);
				freq.append(" to ");
				freq.append( ttime);

			}
		} else { //days of week
			// days must be non-null on this path, or size() throws NullPointerException.
			int length = days.size();

			// An empty list returns just "None", with no times, even when time arguments are
			// given.
			if (length == 0) {
				return "None";
			}

			// Each day is shortened to its first three letters, so ["Monday","Friday"] gives
			// "Mon,Fri". Commas go between entries only, never after the last.
			for (int i = 0; i < length; i++) {
				// Each entry must be at least three characters long, or substring throws
				// StringIndexOutOfBoundsException.
				freq.append(days.get(i).substring(0, 3));
				if (i < length-1) {
					freq.append(',');
				}
			}

			// Only type 2 gives the single-time form, e.g. ["Monday","Friday"] with "07:30" gives
			// "Mon,Fri at 07:30". Every other type, 0 and 3 included, takes the from/to form
			// below.
			if (type == NON_HOLD_SCHEDULE_ITEM) {
				freq.append(" at ");
				if (isFromSunrise) {
					freq.append("Sunrise");
				} else if (isFromSunset){
					freq.append("Sunset");
				} else {
					freq.append(ftime_time_string);
				}

			} else {
				freq.append(" from ");
				if (isFromSunrise) {
					freq.append("Sunrise");
				} else if (isFromSunset){
					freq.append("Sunset");
				} else {
					freq.append(ftime_time_string);
				}

				freq.append(" to ");
				if (isToSunrise) {
					freq.append("Sunrise");
				} else if (isToSunset){
					freq.append("Sunset");
				} else {
					freq.append(ttime_time_string );
				}
			}
		}


		return freq.toString();
	}

	/**
	 * The url is shown in red after the fixed "Internet Access Enabled: " prefix, in bold.
	 */
	public static String getInternetAccessEnabledMessage( String url) {
		StringBuffer bf = new StringBuffer("<html><b>Internet Access Enabled: </font><font color=\"red\">");
		bf.append(url);
		bf.append("</font></b></html>");


		return bf.toString();
	}
	public static String FAILED_ENABLING_INTERNET_ACCESS = "<html><b><font color=\"red\">Failed Enabling Internet Access</font></b></html>";


	/**
	 * The name comes first and the address follows in parentheses, both in blue inside a red bold
	 * sentence, e.g. name "Lamp" and address "A1" read "Cannot Communicate With Lamp (A1)".
	 */
	public static String getNodeInErrorMessage(String address, String name) {
		StringBuffer bf = new StringBuffer("<html><b><font color=\"red\">Cannot Communicate With <font color=\"blue\">");
		bf.append(name);
		bf.append(" (");
		bf.append(address);
		bf.append(") </font>. Please check connections.</b></html>");


		return bf.toString();
	}

	/**
	 * Plain text with no HTML: "New" + " " + nodeLabel, e.g. "New Scene"; a null label gives "New
	 * null".
	 */
	public static String getNewNodeLabel (final String nodeLabel) {
		StringBuffer t = new StringBuffer("New");
		t.append(" ");
		t.append(nodeLabel);
		return t.toString();
	}

	/**
	 * Returns fixed text; it is a method, not a constant, but takes no input, so every call
	 * returns the same message.
	 */
	public static String getAllSchedulesRemovedMessage() {
		return "<html><b>This action permanently removes <font color=\"red\">all</font> your schedules.<br>Are you sure?</b></html>";
	}

	/**
	 * Same form as getAllSchedulesRemovedMessage, with "triggers" in place of "schedules".
	 */
	public static String getAllTriggersRemovedMessage() {
		return "<html><b>This action permanently removes <font color=\"red\">all</font> your triggers.<br>Are you sure?</b></html>";
	}

	/**
	 * dropTarget is shown in red in front of "make:", and the caller supplies the choices that
	 * follow.
	 */
	public static String getMoveConfirmationMessage( String dropTarget) {
		StringBuffer b = new StringBuffer("<html>For <font color=\"red\">");
		b.append(dropTarget);
		b.append("</font> make:</html>");
		return b.toString();
	}

	/**
	 * Both values are placed in the text exactly as passed, the password included, so the message
	 * shows the password in plain text to whoever sees it.
	 */
	public static String getSetUserCredentials(final String userid, final String password) {
		StringBuffer b = new StringBuffer("<html>User id: <font color=\"red\">");
		b.append(userid);
		b.append("</font><br>Password: <font color=\"red\">");
		b.append(password);
		b.append("</html>");
		return b.toString();
	}
	/**
	 * Builds a new buffer on every call, but the text is fixed, so the result never changes.
	 */
	public static String getCertificateWarningMessage () {
		StringBuffer b = new StringBuffer("<html><b>ISY is currently configured with the default SSL certificate. <font color=\"red\"> This is a security risk!</font></b></html>");
		return b.toString();
	}
	
	public static final String EVENT_VIEWER = "Event Viewer";
	public static final String DIAGNOSTICS= "Diagnostics";
	/**
	 * The trailing ": " lets a level value be appended straight after the label.
	 */
	public static final String CHANGE_LEVEL = "Change Level: ";
	public static final String CLEAR_LABEL = "Clear";
	public static final String CLOSE_LABEL = "Close";
	public static final String ALWAYS_ON_TOP_LABEL = "Always On Top";
	public static final String HTML_ROLE  = "HTML Role";
	public static final String NTP_SERVER   = "NTP Server";
	/**
	 * The label states the interval unit as hours, so the value entered next to it is read in
	 * hours.
	 */
	public static final String NTP_SYNCHRONIZE_INTERVAL_LABEL = "Synchronize every (Hour):";
}
