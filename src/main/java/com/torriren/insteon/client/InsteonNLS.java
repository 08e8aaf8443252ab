/*
 * Holds the English text a device-management client shows to users: fixed label constants, plus
 * static methods that build messages from caller-supplied names, flags and status codes. Many of
 * these messages are wrapped in HTML markup with bold and colored spans. No field changes after
 * initialization and no state is shared, so the methods can be called in any order.
 * getDeviceDescription holds the one real piece of logic. It reads a category code from the first
 * character of a type string and dispatches to a private per-category table keyed by the second
 * character. It then appends an optional version taken from the third character, and falls back to
 * getNLSBadDevice when the string is too short or no table entry matches.
 */
package com.torriren.insteon.client;

import com.telrenix.common.ui.GUISystem;

/**
 * Every member is static and nothing is assigned after initialization, so the class keeps no state
 * between calls.
 */
public class InsteonNLS {
	/**
	 * These are compile-time String constants, so other classes that read them get the text
	 * inlined when they compile; changing a value means rebuilding those classes too.
	 */
	public static final String LIGHT_NAME = "Name";
	public static final String LIGHT_ADDRESS = "Address";
	public static final String DEVICE_TYPE = "Type";
	public static final String ON_LEVEL = "On Level";
	public static final String RAMP_RATE = "Ramp Rate";
	public static final String STATUS = "Current State";

	/**
	 * Command names for light and climate actions, kept as plain text without HTML wrapping.
	 */
	public static final String LIGHT_ON = "On";
	public static final String LIGHT_OFF = "Off";
	public static final String LIGHT_FAST_ON = "Fast On";
	public static final String LIGHT_FAST_OFF = "Fast Off";
	public static final String LIGHT_DIM = "Dim";
	public static final String LIGHT_BRIGHTEN = "Brighten";
	public static final String LIGHT_MOVE_UP = "Move Up";
	public static final String LIGHT_MOVE_DOWN = "Move Down";
	public static final String SETPOINT = "Setpoint";
	public static final String HUMIDITY = "Humidity";
	public static final String TEMPERATURE = "Temperature";
	public static final String CLIMATE_INCREMENT_SETPOINT = "Setpoint Up 1\u00b0";
	public static final String CLIMATE_DECREMENT_SETPOINT = "Setpoint Down 1\u00b0";

	/**
	 * Labels for scene roles, linking menu entries and the scene-attribute dialogs.
	 */
	public static final String MASTER_CONTROLLER_LABEL = "Controller";
	public static final String SLAVE_LABEL = "Responder";
	public static final String SCENE_ATTRIBUTES = "Scene Attributes";
	public static final String COPYING_SCENE_ATTRIBUTES = "Copying Scene Attributes";
	public static final String GLOBALLY_CHANGE_SCENE_ATTRIBUTES = "Apply Changes To All Devices";
	public static final String NODE_LABEL = "INSTEON Device";
	public static final String LINK_CONTROLINC_LABEL = "Link a ControLinc";
	public static final String LINK_REMOTELINC_LABEL = "Link a RemoteLinc";
	public static final String LINK_IRLINC_LABEL = "Add Button to IRLinc";
	public static final String LINK_EZSNSRF_LABEL = "Add Sensor to EZSnSRF";
	public static final String LINK_EZX10RF_LABEL = "Add X10 Device to EZX10RF";

	/**
	 * Unlike the next constant, this one has no outer HTML wrapper, so it can be placed inside
	 * another markup string; its inline font tags still need an HTML-rendering component to show
	 * red text.
	 */
	public static final String REMOTELINC_PROGRAMMING_MODE = "RemoteLinc: simultaneously press and hold "+
															"the <font color=\"red\">Dim & Bright</font> buttons on the RemoteLinc for"+
															" 10 seconds (or till RemoteLinc's light starts flashing)"+
															"<br>Motion Sensors: Click and hold the"+
															" <font color=\"red\">Set</font> button for"+
															" 5 seconds (or till light starts flashing)";
	
	/**
	 * Repeats the instructions of the constant above and adds a closing step, but as a separate
	 * literal; wording changes must be made in both, and in the restore and swap messages that
	 * spell the same steps out again.
	 */
	public static final String REMOTELINC_OPS_MESSAGE = "<html><b>RemoteLinc/Motion Sensor needs to be put in communications mode to complete this operation!"+
														"<br>RemoteLinc: simultaneously press and hold "+
														"the <font color=\"red\">Dim & Bright</font> buttons on the RemoteLinc for"+
														" 10 seconds (or till RemoteLinc's light starts flashing)"+
														"<br>Motion Sensors: Click and hold the"+
														" <font color=\"red\">Set</font> button for"+
														" 5 seconds (or till light starts flashing) <br>And then click <font color=\"red\">Ok</font></b></html>";

	/**
	 * Labels for keypad button options and the modem entry.
	 */
	public static final String KEYPADLINC = "KeypadLinc";
	public static final String MUTUALLY_EXCLUSIVE_BUTTON_GROUP = "Mutually Exclusive Buttons";
	public static final String BUTTON_TOGGLE = "Buttons Toggle Mode";
	public static final String BUTTON_BACKLIGHT = "LED Brightness";
	public static final String PLM = "Modem (PLM)";

	/**
	 * Labels for toggle-mode menus; ALL_TOGGLE_LABEL and ALL_NON_TOGGLE_LABEL name the two bulk
	 * choices.
	 */
	public static final String TOGGLE_CONTROLLER_RESPONDER = "Controller/Responder";
	public static final String TOGGLE_BUTTON_TOGGLE = "Toggle On/Off";
	public static final String SET_TOGGLE_MODE = "Set Button Toggle Mode";
	public static final String TOGGLE_MODES = "Button Toggle Modes";
	public static final String ALL_TOGGLE_LABEL = "All Toggle";
	public static final String ALL_NON_TOGGLE_LABEL = "All Non-Toggle";

	/**
	 * LOCAL_ONLY_LABEL starts with a space so it can be appended straight after another label.
	 */
	public static final String SET_TIMER_VALUE = "Max. On Time";
	public static final String SET_TIMER_VALUE_MESSAGE = "Desired timer value in minutes:";
	public static final String LOCAL_ONLY_LABEL = " [Applied Locally]";
	public static final String AUTO_DISCOVER_LABEL = "Auto Discover";
	public static final String CHOOSE_BRIDGE_TYPE = "Choose INSTEON Bridge";
	/**
	 * Menu and dialog titles for the link-table views, plus the captions for the start and end
	 * bounds of an address range.
	 */
	public static final String GET_PLM_STATUS = "PLM Info/Status";
	public static final String SHOW_PLM_LINKS = "Show PLM Links Table";
	public static final String SHOW_DEVICE_LINKS = "Show Device Links Table";
	public static final String SHOW_ISY_LINKS = "Show ISY Links Table";
	
	public static final String PLM_LINKS_TABLE = "PLM Links Table";
	public static final String DEVICE_LINKS_TABLE = "Device Links Table";
	public static final String ISY_LINK_TABLE = "ISY Links Table";
	public static final String START_LINK_ADDRESS = "Start Address";
	public static final String END_LINK_ADDRESS = "End Address";

	/**
	 * Puts the caller's text in a red span nested inside a blue bold span; from is inserted as is,
	 * so any markup in it is rendered, and a null argument is appended by StringBuffer as the text
	 * null.
	 */
	public static String copySceneAttributes(String from){
		StringBuffer s = new StringBuffer("<html><b><font color=\"blue\">Copy Scene Attributes From ");
		s.append("<font color=\"red\">");
		s.append(from);
		s.append("</font></font></b></html>");
		return s.toString();
	}
	/**
	 * Builds a red bold warning with device_type shown in blue; like the other builders here, it
	 * inserts the argument unescaped.
	 */
	public static String noButtonsFromTheSameControLinc(String device_type){
		StringBuffer out = new StringBuffer("<html><b><font color=\"red\">" +
				"You cannot have two (or more) buttons of the same <font color=\"blue\">");
		out.append(device_type);
		out.append("</font> in the same scene.</b></html>");
		return out.toString();
	}
	/**
	 * Same layout as the previous builder, but with a line break before the device type and a
	 * suggested alternative after it.
	 */
	public static String noKPLControllerResponderInTheSameScene(String device_type){
		StringBuffer out = new StringBuffer("<html><b><font color=\"red\">" +
				"You cannot have a controller/responder relationship between one or more buttons of the same <br> <font color=\"blue\">");
		out.append(device_type);
		out.append("</font> in the same scene.Try <font color=\"blue\"> <i>Synchronized Buttons</i></font> instead.</b></html>");
		return out.toString();
	}
	/**
	 * isSetpoint true asks for a setpoint and false for a temperature; for example, true yields a
	 * bold prompt ending in Setpoint followed by a colon.
	 */
	public static String climateSettingMessage(boolean isSetpoint){
		StringBuffer out = new StringBuffer("<html><b>Enter the desired ");
		out.append(isSetpoint?"Setpoint":"Temperature");
		out.append(":</b></html>");
		return out.toString();
	}
	/**
	 * Fixed confirmation text, returned as the same literal on every call.
	 */
	public static String getRestoreFilesOnlyMessage(){
		return "<html><b>This action will replace all settings on ISY, reboot ISY, and close your browser.<br>" +
				"If the restored settings do not match the settings in your INSTEON Devices,<br> please run <font color=\"red\">File->Restore Devices</font>" +
				" in your next browser session.<br><br>Would you like to proceed?</b></html>";
	}
	/**
	 * Spells out the same button-hold instructions as REMOTELINC_OPS_MESSAGE rather than reusing
	 * that constant.
	 */
	public static String getRestoreDevicesWithLinksMessage() {
		return "<html><b>This action will update/reprogram all of INSTEON Devices on your network with settings stored in ISY.<br>" +
				"This will take 10 seconds to 2 minutes per device depending on the complexity of your network.<br>" +
				"If you have any <font color=\"red\">RemoteLincs/Motion Sensors</font>, make sure they are in Programming Mode <font color=\"red\">before</font> you proceed:<br>" +
				"RemoteLinc: simultaneously press and hold the <font color=\"red\">Dim & Bright</font> buttons " +
				"on the RemoteLinc for 10 seconds (or till RemoteLinc's light starts flashing)<br>" +
				"Motion Sensors: Click and hold the <font color=\"red\">Set</font> button for 5 seconds (or till light starts flashing).<br><br>" +
				"Would you like to proceed?</b></html>";
	}
	
	/**
	 * Fixed confirmation text for reconfiguring the attached modem from stored settings.
	 */
	public static String getSwapPLMMessage() 
	{
		return "<html><b>This action will take all the settings currently in ISY and use them to reconfigure the currently attached PLM.<br>" +
				"This action is most useful when ISY is started with a new PLM.<br>" +
				"If you have any <font color=\"red\">RemoteLincs</font>, make sure they are in Programming Mode " +
				"<font color=\"red\">before</font> you proceed:<br>" +
				"RemoteLinc: simultaneously press and hold the <font color=\"red\">Dim & Bright</font> buttons " +
				"on the RemoteLinc for 10 seconds (or till RemoteLinc's light starts flashing)<br>" +
				"Motion Sensors: Click and hold the <font color=\"red\">Set</font> button for 5 seconds (or till light starts flashing)<br><br>" +
				"Would you like to proceed?</hmlt>";
	}
	/**
	 * Fixed warning text with a centered red heading ahead of the bold body.
	 */
	public static String getRemovePLMMessage() 
	{
		return "<html><center><h2><font color='RED'>! Warning !</font></h2></center><br><b>This action will completely remove all the links to the PLM from all INSTEON devices and, thus, ISY's Triggers/Scheduler<br>" +
				"will no longer work nor will ISY be in snych with the state of the INSTEON devices.<br><br>" +
				"This action is most useful when ISY is being removed from the INSTEON Network.<br><br>" +
				"To reattach the same PLM, use the most current ISY backup to Restore ISY followed by Restore Devices.<br><br>" +
				"Would you like to proceed?</hmlt>";
	}

	/**
	 * Fixed notice giving the per-device time estimate.
	 */
	public static String getLinkOptionMessage() {
		return "<html><b>This operation may take anywhere from 10 seconds to 2 minutes per device depending on the complexity of your network.<br>" +
				"If you have a very complex network, it's advised to run this operation overnight.";
	}

	/**
	 * Shows the device name in red at the start, then asks what the device should do instead of
	 * using an on level.
	 */
	public static String relayOnLevelMessage(String name) {
		StringBuffer b = new StringBuffer("<html><b><font color=\"red\">");
		b.append(name);
		b.append("</font> is a device that does not support On Level. What would you like it to do?</b></html>");
		return b.toString();
	}

	/**
	 * Builds the node name, then the role in red, then, for any status other than MOVE_NODE_INIT,
	 * a colon and a bold state word. For example, Lamp, Responder and MOVE_NODE_FAILED give Lamp a
	 * Responder, with Responder in red, followed by a bold Failed.
	 */
	public static String getMoveNodeMessage(String selectedNode, String role, char status) {
		StringBuffer b = new StringBuffer("<html>");
		b.append(selectedNode);
		b.append(" a <font color=\"red\">");
		b.append(role);
		b.append("</font>");
		// status codes: 0 none, 1 in progress, 2 removed, 3 completed, 4 failed
		if(status!=GUISystem.MOVE_NODE_INIT){
			b.append(" :<b> ");
			if(status==GUISystem.MOVE_NODE_COMPLETED){
				b.append("Completed");
			}else if(status==GUISystem.MOVE_NODE_REMOVED){
				b.append("Removed");
			}else if(status==GUISystem.MOVE_NODE_FAILED){
				b.append("Failed");
			}else if(status==GUISystem.MOVE_NODE_IN_PROGRESS){
				b.append("In Progress");
			}
			b.append("</b>");
		}
		b.append("</html>");
		return b.toString();
	}

	/**
	 * When isV2 is true the method returns fixed instructions that ignore name; otherwise it tells
	 * the user to physically press the named device. The built string is returned typed as Object.
	 */
	public static Object showNonToggleMessage(String name, boolean isV2) {
		StringBuffer b = new StringBuffer("<html><b>");
		if(isV2){
			b.append("Choose Toggle Mode:<br><font color=\"red\">Off</font> for Toggle-Off<br><font color=\"red\">On</font> for Toggle-On");
		}else{
			b.append("Physically click on <font color=\"red\">");
			b.append(name);
			b.append("</font>, choose your desired state (on/off), and then click on Ok.");
		}
		b.append("</b></html>");
		return b.toString();
	}

	/**
	 * Flag 0 shows Toggle and flag 1 shows Non-Toggle after a colon, while flag 2 leaves just the
	 * name; for example, Button A with flag 1 gives Button A followed by a bold Non-Toggle.
	 */
	public static String getButtonToggleLabel(String name, char flag) {
		StringBuffer buf = new StringBuffer("<html>");
		buf.append(name);
		// flag: 0 toggle, 1 non-toggle, 2 unknown
		if(flag != 2){
			buf.append(": <b>");
		}
		if(flag == 0){
			buf.append("Toggle");
		}else if(flag == 1){
			buf.append("Non-Toggle");
		}
		if(flag != 2){
			buf.append("</b>");
		}
		buf.append("</html>");
		return buf.toString();
	}
	

	/**
	 * Note the argument order: newNode appears first as the node whose settings are removed, and
	 * oldNode second as the source of the settings that replace them.
	 */
	public static String getConfirmReplaceMessage(String oldNode, String newNode)
	{
		StringBuffer buf = new StringBuffer("<html><b>This operation removes all the settings for <font color=\"red\">");
		buf.append(newNode);
		buf.append("</font> and replaces them with those of <font color=\"red\">");
		buf.append(oldNode);
		buf.append("</font>. <br>At the end of this operation, the application will close; " +
				"you will have to start a new browser session.<br><br>Would you like to proceed?</b></html>");
		return buf.toString();
	}

	/**
	 * is_cl picks between two device names and button labels at four separate points, so adding a
	 * third variant means changing every one of those branches; for example, false gives the
	 * second device name and Button 1.
	 */
	public static final String getLinkControLincRemoteLincMessage(boolean is_cl){
		StringBuffer out = new StringBuffer("<html><b>Please Note: <font color=\"red\">ISY will clear all your ");
		out.append(is_cl?"ControLinc":"RemoteLinc");
		out.append(" links </font>and starts fresh.");
		out.append("<br>If you wish to import all of the existing links in the ");
		if(is_cl){
			out.append("ControLinc");
		}else{
			out.append("RemoteLinc");
		}
		out.append(", choose <font color=\"red\">Link Management->New INSTEON Device</font> instead.</b>");
		out.append("<br><br><b>Click and hold the <font color=\"red\">");
		if(is_cl){
			out.append("Channel 1");
		}else{
			out.append("Button 1");
		}
		out.append("</font> button on your");
		if(is_cl){
			out.append(" ControLinc");
		}else{
			out.append(" RemoteLinc");
		}
		out.append(" for 10 seconds (or till its light starts flashing)" +
				" and then click <font color=\"red\">Ok</font></b></html>");
		return out.toString();
	}
	/**
	 * The step numbers live inside the appended literals, so inserting a step means renumbering
	 * the later ones by hand.
	 */
	public static final String getLinkIRLincMessage(){
		StringBuffer out = new StringBuffer("<html><b>Please Note: If this is the first button you are adding, <font color=\"red\">ISY will clear all your IRLinc links </font>and starts fresh.");
		out.append("<br>If you wish to import all of the existing links in the IRLinc, choose <font color=\"red\">Link Management->New INSTEON Device</font> instead.</b>");
		out.append("<br><br><b>1. Click and hold the IRLinc <font color=\"red\">Set </font>button for about 5 seconds and then release");
		out.append("<br>2. Point the IR Remote at the IR Receiver and press the button you want learned");
		out.append("<br>3. When the LED on the IRLinc starts blinking, click on <font color=\"red\">Ok</font> to link the learned button to ISY");
		out.append("<br><br>Repeat the above steps for as many IR Remote buttons as you would like to link to ISY.</b></html>");
		return out.toString();
	}
	/**
	 * Same shape as the previous method, but with seven numbered steps; the timer step allows 1 to
	 * 31 presses of 30 seconds each, which is up to 930 seconds.
	 */
	public static final String getLinkEZSnSMessage(){
		StringBuffer out = new StringBuffer("<html><b>Please Note: If this is the first sensor you are adding, <font color=\"red\">ISY will clear all its links </font>and starts fresh.");
		out.append("<br>If you wish to import all of the existing links in your EZSnSRF, choose <font color=\"red\">Link Management->New INSTEON Device</font> instead.</b>");
		out.append("<br><br><b>1. Click and hold the EZSnSRF <font color=\"red\">Set </font>button for 4 seconds and then release");
		out.append("<br>2. Use any method to activate the sensor to be linked; If linked successfully, the LED on EZSnSRF will flash more rapidly");
		out.append("<br>3. Click on <font color=\"red\">Ok</font>");
		out.append("<br>4. Wait while the System Busy dialog is present (Important!)");
		out.append("<br>5. Hold the EZSnSRF Set button for 4 seconds at which point the LED will turn off");
		out.append("<br>6. If you wish to set the timer, press the EZSnSRF Set button 1 to 31 times (each tap adds 30 seconds to the timer)");
		out.append("<br>7. Press and hold the EZSnSRF Set button for 4 seconds to end the session");
		out.append("</b></html>");
		return out.toString();
	}
	/**
	 * Parallels the sensor instructions above, differing in the device name and in the steps for
	 * triggering and ending the session.
	 */
	public static final String getLinkEZX10Message(){
		StringBuffer out = new StringBuffer("<html><b>Please Note: If this is the first X10 device you are adding, <font color=\"red\">ISY will clear all its links </font>and starts fresh.");
		out.append("<br>If you wish to import all of the existing links in your EZX10RF, choose <font color=\"red\">Link Management->New INSTEON Device</font> instead.</b>");
		out.append("<br><br><b>1. Click and hold the EZX10RF <font color=\"red\">Set </font>button for 4 seconds and then release");
		out.append("<br>2. Use any method to cause your X10 device to send an <font color=\"red\">On</font> command; If linked successfully, the LED on EZX10RF will flash more rapidly ");
		out.append("<br>3. Click on <font color=\"red\">Ok</font>");
		out.append("<br>4. Wait while the System Busy dialog is present (Important!)");
		out.append("<br>5. The LED should be off on the EZX10RF");
		out.append("<br>6. If you wish to set the timer, press the EZX10RF Set button 1 to 31 times (each tap adds 30 seconds to the timer)");
		out.append("<br>7. Press and hold the EZX10RF Set button for 4 seconds to end the session");
		out.append("</b></html>");
		return out.toString();
	}
	/**
	 * Character 0 picks the category table, character 1 is the key inside it, and character 2,
	 * when present, is appended as a version in uppercase hex. For example, the characters 0x01,
	 * 0x02 and 0x41 go to getNLSDimLightInfo, match case 0x02 and end with v.41; any characters
	 * after index 2 are ignored.
	 */
	public static String getDeviceDescription(String type){
		// type: char 0 = category, char 1 = sub category, optional char 2 = version
		if(type != null && type.length() >= 2){
			char dev_type = type.charAt(0);
			String s = null;
			// Categories not listed here, such as 0x06 or 0x08, leave s null; the order of the
			// tests does not matter because each value is distinct.
			if(dev_type ==0x00){
				s = getNLSControllerInfo(type);
			}else if(dev_type ==0x01){
				s = getNLSDimLightInfo(type);
			}else if(dev_type ==0x02){
				s = getNLSSwitchLightInfo(type);
			}else if(dev_type ==0x03){
				s = getNLSNetworkBridgeInfo(type);
			}else if(dev_type ==0x05){
				s = getNLSClimateControlInfo(type);
			}else if(dev_type ==0x04){
				s = getNLSIrrigationControlInfo(type);
			}else if(dev_type ==0x07){
				s = getNLSIOControlInfo(type);
			}else if(dev_type ==0x10){
				s = getNLSSHS(type);
			}
			// A handled category whose table lacks the sub-category also lands here and is
			// reported as unsupported; for example, the characters 0x01 and 0x08 give Unsupported
			// Device:1.8.
			if(s==null)
				return  getNLSBadDevice(false, type);
			StringBuffer b = new StringBuffer(s);
			if(type.length()>2){
				b.append(" v.");
				// %02X pads to at least two uppercase hex digits, so version 0x05 prints as 05,
				// while a char above 0xFF prints with more digits.
				b.append(String.format("%02X", (int)type.charAt(2)));
			}
			return b.toString();
		}
		return getNLSBadDevice(true, type);
	}

	/**
	 * isunknown picks Unknown for null or short input, and Unsupported for a valid length with no
	 * table entry. Each code is printed as the decimal value of a byte cast, so a character above
	 * 0x7F wraps negative: 0xC8 prints -56. A missing position prints a question mark, so a
	 * one-character type 0x01 gives Unknown Device:1.?.
	 */
	private static String getNLSBadDevice(boolean isunknown, String type) {
		StringBuffer b = new StringBuffer(isunknown?"Unknown ":"Unsupported ");
		b.append("Device");
		// A null type has no codes to show, so the colon and both positions are left out, which
		// gives plain Unknown Device.
		if(type != null){
			b.append(":");
			if(type.length()>0){
				b.append((byte)type.charAt(0));
			}else{
				b.append("?");
			}
			b.append(".");
			if(type.length()>1){
				b.append((byte)type.charAt(1));
			}else{
				b.append("?");
			}
		}
		return b.toString();
	}

	/**
	 * Each private table switches on character 1 only; the caller has already checked the length,
	 * so charAt(1) cannot throw here. A missing case returns null, which getDeviceDescription
	 * turns into the unsupported text.
	 */
	private static String getNLSNetworkBridgeInfo(String type) {
		char dev_sub_type = type.charAt(1);
		switch(dev_sub_type){
		case 0x01:
			return "(2414S) PowerLinc Serial";
		case 0x02:
			return "(2414U) PowerLinc USB";
		case 0x03:
			return "(2814S) Icon PowerLinc Serial";
		case 0x04:
			return "(2814U) Icon PowerLinc USB";
		case 0x05:
			return "(2412S) PowerLine Modem";
		case 0x06:
			return "(2411R) IRLinc";
		case 0x0B:
			return "(2412U) PowerLine Modem USB";
		case 0x0D:
			return "EZX10-RF";
		case 0x0F:
			return "EZX10-IR";
		}
		return null;
	}
	
	/**
	 * A single-entry table in which only sub-category 0x00 is known.
	 */
	private static String getNLSIrrigationControlInfo(String type) {
		char dev_sub_type = type.charAt(1);
		switch(dev_sub_type){
		case 0x00:
			return "EZRain Irrigation Controller";
		}
		return null;
	}
	/**
	 * The order of cases has no effect, so 0x07 and 0x08, listed after higher values, still match
	 * exactly.
	 */
	private static String getNLSSwitchLightInfo(String type) {
		char dev_sub_type = type.charAt(1);
		switch(dev_sub_type){
		case 0x09:
			return "(2456S3) ApplianceLinc";
		case 0x0A:
			return "(2476S) SwitchLinc Relay";
		case 0x0B:
			return "(2876S) Icon On/Off Switch";
		case 0x0C:
			return "(2856S3) Icon Appliance Adapter";
		case 0x0D:
			return "(2466S) ToggleLinc Relay";
		case 0x0E:
			return "(2476ST) SwitchLinc Relay Timer";
		case 0x0F:
			return "(2486S/WH6) KeypadLinc Relay";
		case 0x10:
			return "(2475S) In-LineLinc Relay";
		case 0x08:
			return "(2473) OutletLinc";
		case 0x11:
			return "EZSwitch30";
		case 0x12:
			return "(2474S) Companion Switch";
		case 0x07:
			return "(2456S3T) TimerLinc";
		case 0x13:
			return "Icon SwitchLinc Relay for Bell Canada";
		}
		return null;
	}

	/**
	 * Gaps such as 0x08 and 0x0B have no entry and yield null.
	 */
	private static String getNLSDimLightInfo(String type) {
		char dev_sub_type = type.charAt(1);
		switch(dev_sub_type){
		case 0x00:
			return "(2456D3) LampLinc";
		case 0x01:
			return "(2476D) SwitchLinc Dimmer";
		case 0x02:
			return "(2475D) In-LineLinc Dimmable";
		case 0x03:
			return "(2876D3) Icon Switch Dimmer";
		case 0x04:
			return "(2476DH) SwitchLinc Dimmer";
		case 0x05:
			return "(2484DWH8) KeypadLinc Countdown Timer";
		case 0x06:
			return "(2456D2) LampLinc 2 Pin";
		case 0x07:
			return "(2456D2) Icon LampLinc 2 Pin";
		case 0x09:
			return "(2486D) KeypadLinc Dimmer";
		case 0x0A:
			return "(2886D) Icon In-Wall Controller";
		case 0x0C:
			return "(2486DWH8) KeypadLinc Dimmer 8 Button";
		case 0x0D:
			return "(2454D) SocketLinc";
		case 0x17:
			return "(2466D) ToggleLinc Dimmer";
		case 0x18:
			return "(2474D) Companion Dimmer";
		case 0x13:
			return "Icon SwitchLinc Dimmer for Bell Canada";
		}
		return null;
	}

	/**
	 * Only four sub-categories are known here: 0x00, 0x05, 0x06 and 0x09.
	 */
	private static String getNLSControllerInfo(String type) {
		char dev_sub_type = type.charAt(1);
		switch(dev_sub_type){
		case 0x00:
			return "(2430) ControLinc";
		case 0x05:
			return "(2843) Icon RemoteLinc";
		case 0x06:
			return "(2830) Icon Tabletop";
		case 0x09:
			return "(2442) SignaLinc";
		}
		return null;
	}
	/**
	 * The known sub-categories run from 0x02 through 0x08, so 0x00 and 0x01 yield null.
	 */
	private static String getNLSIOControlInfo(String type) {
		char dev_sub_type = type.charAt(1);
		switch(dev_sub_type){
		case 0x02:
			return "Compacta EZIO8T: INSTEON I/O Controller";
		case 0x03:
			return "Compacta EZIO 2x4: INSTEON I/O Controller";
		case 0x04:
			return "Compacta EZIO8SA: INSTEON I/O Controller";
		case 0x05:
			return "Compacta EZSnSRF";
		case 0x06:
			return "Compacta EZSnSRF Interface";
		case 0x07:
			return "Compacta EZIO6I";
		case 0x08:
			return "Compacta EZIO4O";
		}
		return null;
	}
	/**
	 * The table for category 0x10, with a single entry for sub-category 0x00.
	 */
	private static String getNLSSHS(String type) {
		char dev_sub_type = type.charAt(1);
		switch(dev_sub_type){
		case 0x00:
			return "INSTEON Motion Sensor 2420M";
		}
		return null;
	}
	/**
	 * Sub-categories 0x01 and 0x04 share one case and return the same name.
	 */
	private static String getNLSClimateControlInfo(String type) {
		char dev_sub_type = type.charAt(1);
		switch(dev_sub_type){
		case 0x00:
			return "BROAN SMSC080 Exhaust Fan";
		case 0x02:
			return "BROAN SMSC110 Exhaust Fan";
		case 0x01:
		case 0x04:
			return "Compacta EZTherm";
		case 0x03:
			return "(2441V) INSTEON Thermostat Adapter";
		case 0x05:
			return "BROAN, Venmar, Best Rangehoods";
		}
		return null;
	}
	
	/**
	 * show_extended adds numbered device-linking steps, indented with non-breaking spaces;
	 * otherwise only the two final steps are shown, numbered 1 and 2. Both branches end with the
	 * same trailing breaks and closing tags.
	 */
	public static String getLinkingMessage(boolean show_extended) {
		StringBuffer out = new StringBuffer();
		if(show_extended){
			out.append("<html><b><br>&nbsp;1. Press and hold the <font color=\"red\">Set</font> button on your INSTEON device for 3-5 seconds&nbsp;&nbsp;&nbsp;");
			out.append("<br>&nbsp;2. Repeat step 1 for as many devices as you would like to link to ISY");
			out.append("<br>&nbsp;3. When you are done linking all your devices:");
			out.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;a. Choose one of the three options below");
			out.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;b. Click on the <font color=\"red\">Cancel</font> button to start initializing the linked devices");
		}else{
			out.append("<html><b><br>1. Choose one of the three options below");
			out.append("<br>2. Click on <font color=\"red\">Cancel</font> to continue");
		}
		out.append("<br><br></b></html>");
		return out.toString();
	}
}
