/*
 * Defines the callback interface for changes reported by a UDProxyDevice, together with the string
 * codes that identify each event and the actions within it. Event codes start with an underscore
 * and run from "_0" to "_7" here; the action codes beneath an event are short strings that are
 * reused across events, so an action code only has meaning when paired with its event. Each
 * callback takes the device first, so one listener can serve several devices.
 */
package com.telrenix.device.model;

import nanoxml.XMLElement;
import com.telrenix.upnp.UDProxyDevice;

public interface IModelChangeListener {
	/**
	 * Event codes sit at the top level; the action constants that follow each one belong to that
	 * event until the next event code.
	 */
	public static final String UD_CLIENT_HEART_BEAT_EVENT	   = "_0";
	public static final String UD_TRIGGER_UPDATED_EVENT		   = "_1";
	/**
	 * These four-action group reuses "0" to "5", which also appear under the system config, busy
	 * and internet access events, so compare the event before the action.
	 */
	public static final String UD_TRIGGER_EVENT_STATUS		   = "0";
	public static final String UD_TRIGGER_EVENT_GET_STATUS	   = "1";
	public static final String UD_TRIGGER_EVENT_KEY_CHANGED    = "2";
	public static final String UD_TRIGGER_EVENT_INFO_STRING    = "3";
	public static final String UD_TRIGGER_EVENT_LEARN_IR       = "4";
	public static final String UD_TRIGGER_EVENT_SCHEDULE       = "5";
	
	public static final String UD_DEVICE_SPECIFIC_EVENT        = "_2";
	public static final String UD_NODES_UPDATED_EVENT          = "_3";
	/**
	 * Node and group actions use two-letter codes, unlike the single-digit actions of the other
	 * events.
	 */
	public static final String UD_NODE_RENAMED_ACTION          = "NN";
	public static final String UD_NODE_REMOVED_ACTION          = "NR";
	public static final String UD_NODE_ADDED_ACTION            = "ND";
	public static final String UD_NODE_IN_ERROR_ACTION         = "NE";
	public static final String UD_GROUP_RENAMED_ACTION         = "GN";
	public static final String UD_GROUP_REMOVED_ACTION         = "GR";
	public static final String UD_GROUP_ADDED_ACTION           = "GD";
	public static final String UD_NODE_MOVED_ACTION            = "MV";
	public static final String UD_NODE_CHANGE_LINK_ACTION      = "CL";
	public static final String UD_NODE_REMOVED_FROM_GROUP_ACTION = "RG";
	public static final String UD_DISCOVERING_NODES_ACTION     = "SN";
	public static final String UD_DISCOVERING_NODES_COMPLETE_ACTION = "SC";
	public static final String UD_NETWORK_RENAMED_ACTION       = "WR";
	
	/**
	 * Action "0" here reads the same as UD_TRIGGER_EVENT_STATUS and UD_SYSTEM_IS_NOT_BUSY_ACTION,
	 * so the event code decides which one applies.
	 */
	public static final String UD_SYS_CONFIG_UPDATED_EVENT     = "_4";
	public static final String UD_TIME_CHANGED_ACTION          = "0";
	public static final String UD_TIME_CONFIG_CHANGED_ACTION   = "1";
	public static final String UD_NTP_SETTINGS_UPDATED_ACTION  = "2";
	public static final String UD_NOTIFICATION_SETTINGS_UPDATED_ACTION = "3";
	public static final String UD_NTP_COMM_FAILED_ACTION       = "4";
	
	public static final String UD_SYSTEM_BUSY_EVENT            = "_5";
	public static final String UD_SYSTEM_IS_NOT_BUSY_ACTION    = "0";
	public static final String UD_SYSTEM_IS_BUSY_ACTION        = "1";
	public static final String UD_SYSTEM_IS_IDLE_ACTION        = "2";
	
	public static final String UD_INTERNET_ACCESS_EVENT        = "_6";
	public static final String UD_INTERNET_ACCESS_DISABLED_ACTION  = "0";
	public static final String UD_INTERNET_ACCESS_ENABLED_ACTION   = "1";
	public static final String UD_INTERNET_ACCESS_FAILED_ACTION    = "2";
	
	public static final String UD_PROGRESS_UPDATED_EVENT       = "_7";
	public static final String UD_PROGRESS_EVENT_UPDATE        = "1";
	
	/**
	 * reason is typed as Object, so implementations must check its runtime type before using it.
	 */
	public void onModelChanged(UDProxyDevice d, UDControl control, Object reason, UDNode node);
	public void onDeviceOnLine(UDProxyDevice d);
	public void onDeviceOffLine(UDProxyDevice d);
	public void onNewDevice(UDProxyDevice d);
	public void onInternetAccessUpdated(UDProxyDevice d, String url, String action);
	/**
	 * The node is passed as a String and the event details as raw XML, leaving their parsing to
	 * the listener.
	 */
	public void onDeviceSpecific(UDProxyDevice device, String action, String node, XMLElement eventInfo);
	public void onProgress(UDProxyDevice device, String action, XMLElement progress);
	public void onTriggerStatus(UDProxyDevice device, String action, XMLElement content);
	
	public void onDiscoveringNodes(UDProxyDevice d);
	public void onNodeDiscoveryStopped(UDProxyDevice d);
	public void onNetworkRenamed(UDProxyDevice d, String name);	
	
	public void onNewNode(UDProxyDevice d, UDNode node);
	public void onNodeRenamed(UDProxyDevice d, UDNode node);
	/**
	 * Removal passes only the address, unlike the add and rename callbacks, which receive a
	 * UDNode.
	 */
	public void onNodeRemoved(UDProxyDevice d, String address);
	
	public void onNodeError(UDProxyDevice d, UDNode node);

	public void onNewGroup(UDProxyDevice d, UDGroup group);
	public void onGroupRenamed(UDProxyDevice d, UDGroup group);
	/**
	 * As with node removal, a removed group is identified by its address string alone.
	 */
	public void onGroupRemoved(UDProxyDevice d, String address);
	
	public void onNodeRemovedFromGroup(UDProxyDevice d, UDNode node, UDGroup group);
	/**
	 * The role is a single char rather than a string code.
	 */
	public void onNodeMoved(UDProxyDevice d, UDNode node, UDGroup group, char newRole);
	public void onNodeToGroupRoleChanged(UDProxyDevice d, UDNode node, UDGroup group, char role);
	
	public void onSystemStatus(UDProxyDevice d, String content);
	public void onSystemConfigChanged(UDProxyDevice d, String action, XMLElement eventInfo);	
}
