/*
 * Holds the client's shared look (colors, fonts, borders, icon paths, sizes), file-name helpers
 * rooted at a per-user temp directory, and one main window kept in static fields. makeSystemFrame
 * must run first: it loads the icons, builds the frame with its status row, tab pane, main split
 * pane and bottom info bar, and registers an instance as the error handler. The label setters,
 * saveState/restoreState, centerComponent, setHourGlass and the tab helpers then work on those
 * shared fields. Stop disposes the frame and clears the fields so makeSystemFrame can build it
 * again. Instances are used only as the GUIErrorHandler that shows error dialogs over the active
 * frame.
 */
package com.telrenix.common.ui;

import com.telrenix.common.Constants;
import com.telrenix.common.UDClientStatus;
import com.telrenix.resources.errormessages.Errors;
import com.telrenix.resources.errormessages.GUIErrorHandler;
import com.telrenix.resources.nls.NLS;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;

public class GUISystem implements GUIErrorHandler {
	
	/**
	 * Each platform flag is computed once at class load by a lowercase substring test on os.name,
	 * so any name containing "mac" sets IS_MAC. IS_VISTA must stay above UD_UI_CONFIG_DIR_ROOT,
	 * because static fields are set in text order and getTempDir reads it.
	 */
	public static final boolean IS_MAC = System.getProperty("os.name").toLowerCase().indexOf("mac")!=-1;
	public static final boolean IS_VISTA = System.getProperty("os.name").toLowerCase().indexOf("vista")!=-1;
	public static final boolean IS_LINUX = System.getProperty("os.name").toLowerCase().indexOf("linux")!=-1;
	
	public static final Color BACKGROUND_COLOR = new Color(0x96, 0xB4, 0xFF);
	public static final Color FOREGROUND_COLOR = Color.BLUE;
	public static final Color DISABLED_COLOR = Color.GRAY;
	
	public static final Color CELL_SELECTED_COLOR = Color.WHITE;
	public static final Color ROOT_NODE_COLOR = new Color(70, 60, 255);
	
	public static final Color SUBTITLE_COLOR = Color.white;
	/**
	 * These are strings rather than Color objects because getDisplayed pastes them straight into
	 * an HTML font tag as the color and size attributes.
	 */
	public static final String TITLE_COLOR =  "000000";
	public static final String VALUE_COLOR =  "5040FF";
	public static final String TITLE_SIZE = "12";
	
	public static final Color UD_IN_FOCUS_BACKGROUND_COLOR =  Color.CYAN;
    public static final Color UD_OUT_OF_FOCUS_BACKGROUND_COLOR =  Color.WHITE;

	/**
	 * Icon paths are absolute classpath resource names read through getImageIconFromResource.
	 * LOCATION_NODE_ICON is the one outside this folder, and PROGRAM_DETAILS_ICON and TRIGGER_ICON
	 * name the same image.
	 */
	public static final String IMAGE_ICON_RESOURCE_PATH = "/com/telrenix/resources/images";
	
	public static final String ROOT_ICON = IMAGE_ICON_RESOURCE_PATH+"/root.gif";
	public static final String GROUP_ICON = IMAGE_ICON_RESOURCE_PATH+"/group.gif";
	public static final String ROOT_DEVICE_ICON = IMAGE_ICON_RESOURCE_PATH+"/rootdevice.gif";
	public static final String LOCATION_NODE_ICON = "/com/telrenix/client/ui/location.gif";
	public static final String NTP_ACTIVE_ICON = IMAGE_ICON_RESOURCE_PATH+"/dates.gif";
	public static final String CONFIGURATION_ICON = IMAGE_ICON_RESOURCE_PATH+"/configs.gif";
	public static final String PROGRAM_SUMMARY_ICON =  IMAGE_ICON_RESOURCE_PATH+"/programSummary.gif";
    public static final String PROGRAM_DETAILS_ICON = IMAGE_ICON_RESOURCE_PATH+"/trigger.gif";
	public static final String TRIGGER_ICON =  IMAGE_ICON_RESOURCE_PATH+"/trigger.gif";
	public static final String TRIGGER_CHANGED_ICON =  IMAGE_ICON_RESOURCE_PATH+"/triggerChanged.gif";
	
	public static final String COLLAPSE_ALL_ICON = IMAGE_ICON_RESOURCE_PATH+"/c_all.gif";
	public static final String EXPAND_ALL_ICON = IMAGE_ICON_RESOURCE_PATH+"/e_all.gif";
	public static final String SORT_ICON = IMAGE_ICON_RESOURCE_PATH+"/sort.gif";
	public static final String SCENE_ICON = IMAGE_ICON_RESOURCE_PATH+"/scene.gif";
	public static final String IRRIGATION_ICON = IMAGE_ICON_RESOURCE_PATH+"/sprinkler.gif";	
	public static final String CLIMATE_ICON = IMAGE_ICON_RESOURCE_PATH+"/thermostat.gif";
	
	public static final String VALUE_CHANGED_ICON = IMAGE_ICON_RESOURCE_PATH+"/ok.gif";
	public static final String START_LINK_ICON = IMAGE_ICON_RESOURCE_PATH+"/ok.gif";
	public static final String STOP_LINK_ICON = IMAGE_ICON_RESOURCE_PATH+"/stop.gif";
	public static final String ERROR_ICON = IMAGE_ICON_RESOURCE_PATH+"/error.gif";
	public static final String FLOOR_PLAN_ICON = IMAGE_ICON_RESOURCE_PATH+"/floorplan.gif";
	public static final String CHART_ICON = IMAGE_ICON_RESOURCE_PATH+"/chart.jpg";
	public static final String IO_DEVICE_INPUT_ICON = IMAGE_ICON_RESOURCE_PATH+"/input.gif";
	public static final String MOTION_SENSOR_ICON =  IMAGE_ICON_RESOURCE_PATH+"/motion.gif";
	
	public static final String IO_DEVICE_OUTPUT_ICON = IMAGE_ICON_RESOURCE_PATH+"/output.gif";
	
	public static final String WIDGET_ID = "WIDGET";	
	/**
	 * Derived from the string, so it is 6 for "WIDGET" and follows any change to WIDGET_ID.
	 */
	public static final short WIDGET_ID_LEN = (short)WIDGET_ID.length();
    public static final String DND_TREE_NODE_FLAVOR_TYPE = "DevintiXDataFlavor";
       
    public static final char DROP_CANCEL = 0xff;
    public static final KeyStroke DEVINTIX_TREE_MENU_MNEMONIC= KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);

	public static final String	D2D_GUI_RESPOND_ACTION_QUERY = "Query";
	public static final String	D2D_GUI_CONDITION_ACTION_ANYTHING = "Anything";
	public static final String	D2D_GUI_CONDITION_ACTION_CHANGES_UP = "Changing Up";
	public static final String	D2D_GUI_CONDITION_ACTION_CHANGES_DOWN = "Changing Down";
	public static final String	D2D_GUI_RESPOND_CONDITION_NODE_ANYWHERE = "Anywhere";
	public static final String	D2D_GUI_RESPOND_NODE_EVERYWHERE = "Everywhere";
	public static final String	D2D_GUI_RESPOND_NODE_SAME_PLACE = "Same Place";
	public static final String	D2D_GUI_USER_DEFINED_ACTION = "User Defined";

	public static final String UD_D2D_VIEW_NAME = "A";
	public static final String UD_ROOT_VIEW_NAME = "B";
	public static final String UD_ROOT_DEVICE_VIEW_NAME = "C";
	public static final String UD_DEVICE_LOCATION_VIEW_NAME = "D";
	public static final String UD_DEVICE_LOCATION_CONFIG_VIEW_NAME = "E";
	public static final String UD_SCHEDULER_VIEW_NAME = "F";
	public static final String UD_ALARMS_VIEW_NAME = "G";
	public static final String UD_GROUP_VIEW_NAME = "H";
	public static final String UD_SYSTEM_CONFIG_VIEW_NAME = "I";
	public static final String UD_SCENES_VIEW_NAME = "J";

	public static final String FONT_FACE = "Arial";
	public static final String TITLE_FONT_FACE = "Arial";
	public static final String FONT_FACE_FIXED = "Lucida Console";
	
	public static final int FONT_SIZE = 12;
	public static final Font UD_FONT = new Font(FONT_FACE, Font.BOLD, FONT_SIZE);
	public static final Font UD_FONT_DELICATE = new Font("Arial", Font.PLAIN, FONT_SIZE);
	public static final Font UD_FONT_FIXED = new Font(FONT_FACE_FIXED, Font.PLAIN, FONT_SIZE);
	public static final Font UD_FONT_SMALL  = new Font("Arial", Font.PLAIN, FONT_SIZE-2);
	public static final Font UD_FONT_TITLE  = new Font(TITLE_FONT_FACE, Font.PLAIN, FONT_SIZE+2);
	
	public static final Font TABLE_HDR_FONT = new Font(FONT_FACE, Font.PLAIN, FONT_SIZE);
	public static final Color TABLE_HDR_FG_COLOR = Color.black;
	public static final Color TABLE_HDR_BG_COLOR = new Color(0xc6, 0xd2, 0xff);

	public static final int GRID_ROW_HEIGHT = 20;
	public static final Color GRID_CELL_FOREGROUND = FOREGROUND_COLOR;
	public static final Color EVEN_ROW_COLOR = new Color(0xc6, 0xd2, 0xff);
	public static final Color ODD_ROW_COLOR = Color.WHITE;
	public static final Color ROW_SELECTED_COLOR = Color.PINK;

	public static final Border UD_BORDER = BorderFactory.createEtchedBorder();
	public static final Border UD_THIN_BORDER = BorderFactory.createEtchedBorder();
	
	public static final int SCHEDULE_CONFIGURATOR_WIDTH = 500;
	public static final int SCHEDULE_CONFIGURATOR_HEIGHT = 375;
    
    public static final Dimension REPORT_WIDGET_SIZE = new Dimension(50, 25);
    public static final Dimension TEXT_FIELD_SIZE = new Dimension(125, 25);
    public static final Dimension TOOL_BAR_BUTTON_SIZE = new Dimension(22, 25);
    
    
    public static final int DEFAULT_SCHEDULER_REPEAT_INTERVAL = 15;
    public static final int DEFAULT_SCHEDULER_SUNRISE_SUNSET_OFFSET = 0;
	  	  
    public static final Dimension DIALOG_DIMENSION = new Dimension(300, 120);
    public static final Dimension MIN_VIEW_DIMENSIONS = new Dimension(285, 600);
    
    public static final int DEFAULT_OVERVIEW_NODE_NAME_COLUMN = 0;
    public static final int DEFAULT_OVERVIEW_NODE_ADDRESS_COLUMN =1;
    
    /**
     * Set at class load from getTempDir, whose result ends in a separator, so the paths below
     * simply append file names to it. BACKUP_FILE_PATH and CERT_FILE_PATH are the directory
     * itself.
     */
    public static final String UD_UI_CONFIG_DIR_ROOT = getTempDir();
    public static final String UD_CHART_DATE_FORMAT = "E M/d/yy hh:mm:ss a";
   
    public static final short OVERVIEW_FORMAT_NONE = 0;
    public static final short OVERVIEW_FORMAT = 8;
    
    public static final Rectangle TIME_CONFIG_BOUNDS = new Rectangle(0, 0, 680, 340);
    public static final Rectangle SCH_CONFIG_BOUNDS = new Rectangle(0, 0, 680, 400);
    
    public static final int MAX_NOTIFICATION_RESEND_INTERVAL_HOURS = 23;
    public static final int MAX_NOTIFICATION_RESEND_INTERVAL_MINS = 59;
    public static final int MAX_NOTIFICATION_SEND_TIMES = 9;
    public static final int MAX_AUTHENTICATION_RETRY_TIMES = 3;
    
    public static final int MINIMUM_SCHEDULER_REPEAT_INTERVAL = 5;
    public static final int MAXIMUM_SCHEDULER_REPEAT_INTERVAL = 1440;

    public static final String TOPOLOGY_FILE_NAME = "topology.html";
    
    
    public static final String TOPOLOGY_FILE_PATH = UD_UI_CONFIG_DIR_ROOT+TOPOLOGY_FILE_NAME;
    public static final String BACKUP_FILE_PATH = UD_UI_CONFIG_DIR_ROOT;
    public static final String CERT_FILE_PATH = UD_UI_CONFIG_DIR_ROOT;
    public static final String TREE_STATE_PATH = UD_UI_CONFIG_DIR_ROOT+"udi_tree.state";
    public static final String FRAME_STATE_PATH = UD_UI_CONFIG_DIR_ROOT+"udi_frame.state";
    public static final String UD_EXCEL_REPORT_FILE = UD_UI_CONFIG_DIR_ROOT+"ud.xls";
    public static final String UD_REPORT_FILE_NAME = "UDReport.txt";
    public static final String UD_REPORT_FILE = UD_UI_CONFIG_DIR_ROOT+UD_REPORT_FILE_NAME;
    public static final String UD_REPORT_RESOURCE = "/com/telrenix/log/ud.xls";
    
    public static final long REPORT_REFRESH_INTERVAL = 10000;
    public static final long AUTO_UPDATE_WAIT_INTERVAL = 30000;
    
    public static final int LINK_OPTIONS_SPACING = 5;
    
    /**
     * Replaces each of the nine characters \ / : * ? " < > | with repl and leaves all other
     * characters alone; for example "a/b:c" with "." becomes "a.b.c". An empty repl removes them.
     */
    public static final String replaceIllegalFilenameChars(String name, String repl) {
    	return name.replace("\\", repl).replace("/", repl).replace(":", repl).replace("*", repl).replace("?", repl).
    	replace("\"", repl).replace("<", repl).replace(">", repl).replace("|", repl);
    }
    
    /**
     * Builds name.YYYY-MM-DD.HH.MM.SS.extension from the local clock, using the 24-hour
     * HOUR_OF_DAY field. The year is not padded, while the other fields are padded to two digits.
     * The whole result, including name and extension, then goes through
     * replaceIllegalFilenameChars.
     */
    public static final String getFileNameWithSystemDate(String name, String extension) {
    	Calendar date = Calendar.getInstance();
    	StringBuffer out = new StringBuffer(name);
    	out.append(".");
    	out.append(date.get(Calendar.YEAR));
    	out.append("-");
    	// Calendar.MONTH counts from zero, so 1 is added; month index 2 is written as "03".
    	out.append(String.format("%02d", date.get(Calendar.MONTH)+1));
    	out.append("-");
    	out.append(String.format("%02d", date.get(Calendar.DAY_OF_MONTH)));
    	out.append(".");

    	out.append(String.format("%02d", date.get(Calendar.HOUR_OF_DAY)));
    	out.append(".");

    	out.append(String.format("%02d", date.get(Calendar.MINUTE)));
    	out.append(".");

    	out.append(String.format("%02d", date.get(Calendar.SECOND)));
    	out.append(".");

    	out.append(extension);
    	
    	// A name like "Prog/1" comes out as "Prog.1." followed by the stamp, because the slash is
    	// turned into a dot.
    	return replaceIllegalFilenameChars(out.toString(), ".");
}
    
    /**
     * The backup, export and event viewer helpers fix the name and extension; each *Path variant
     * prefixes the temp root, which already ends in a separator.
     */
    public static final String getBackupFileName() {
    	return getFileNameWithSystemDate("ISY-Backup", "zip");
    }
    
    
    
    public static final String getProgramExportFileName(String name) {
    	return  getFileNameWithSystemDate(name, "isy");
    }
    
     public static final String getProgramExportFilePath(String name) {
    	return UD_UI_CONFIG_DIR_ROOT+getProgramExportFileName(name);
    }
     
     
     public static final String getEventViewerFileName() {
     	return  getFileNameWithSystemDate("ISY-EventViewer", "txt");
     }
     
      public static final String getEventViewerFilePath() {
     	return UD_UI_CONFIG_DIR_ROOT+getEventViewerFileName();
     }
     
      public static final String getDefaultFile(String name, String ext) {
      	return UD_UI_CONFIG_DIR_ROOT+getFileNameWithSystemDate(name, ext);
      }

    public static String getTempDir() {
    	String root;
    	
    	try {
			root = System.getProperty("java.io.tmpdir");
			
			if(IS_VISTA) {
				//C:\Users\<user>\AppData\Local\Temp\
				//C:\Users\<user>\AppData\LocalLow\
				
				CharSequence x = "Local";
				CharSequence y = "LocalLow";
				
				// String.replace changes every occurrence of "Local" in the path, not just the
				// first.
				root = root.replace(x, y);
				// The more specific \Temp\Low\ form is tested first; testing \Temp\ first would
				// match it and leave Low\ behind. If neither is found, the second replace changes
				// nothing.
				if(root.indexOf("\\Temp\\Low\\")>0) {
					x= "\\Temp\\Low\\";
					y="\\";
				} else if(root.indexOf("\\Temp\\")>0) {
					x= "\\Temp\\";
					y="\\";
				} else {
					x = y;
				}
				root = root.replace(x, y);
			}
		} catch (Exception e) {		
			e.printStackTrace();
			return null;
		}
				
		// A separator is added only when the path ends in neither / nor \, so callers can always
		// append a bare file name.
		if(root.charAt(root.length()-1)!='/' && root.charAt(root.length()-1)!='\\') {
			root = root+System.getProperty("file.separator");
		}
			
    	return root;    		
    }
    
    /**
     * Only builds a command string and does not run it. Windows is checked first: text that parses
     * as a URL goes through the url.dll handler, and anything else (MalformedURLException) goes
     * through the SHELL32 runner. Mac uses open and Linux uses firefox. A null resource, or any
     * other OS, gives null.
     */
    public static String getExecCommand(String resource) {
		if(resource == null)
			return null;
		
		String os = System.getProperty("os.name").toLowerCase();
		
		if(os.indexOf("windows")>=0) { //Windows
			try {
				URL u = new URL(resource);
				return "rundll32 url.dll,FileProtocolHandler "+u.toString();
			} catch(Exception e) {
				return "rundll32 SHELL32.DLL,ShellExec_RunDLL "+resource;
			}

		} else if(os.indexOf("mac")>=0) { //Mac
				return "open "+resource;
					
		} else if(os.indexOf("linux")>=0) { //Linux
			return "firefox -new-window "+resource;
		}
		
		return null;
    }

    public static String NO_ID = "~~";
	public static final String MANUAL_UPDATE_REQUEST = "FUM:";
	public static final String AUTO_UPDATE_REQUEST = "FUA:";
	
	public static final String REPLACE_NODE_REQUEST =  "RPN:";
	
	public static final String ENABLE_INTERNET_ACCESS_REQUEST = "INT1:";
	public static final String DISABLE_INTERNET_ACCESS_REQUEST = "INT0:";
	
    public static final int MINIMUM_SCHEDULER_SUNRISE_SUNSET_OFFSET = -240;
    public static final int MAXIMUM_SCHEDULER_SUNRISE_SUNSET_OFFSET = 240;
   
    public static final boolean IS_UNITED_STATES = true; 
    
    public static final short REPORT_FORMAT = 10;
    public static final int VALUE_CHANGED_TIMEOUT = 500;
    
    public static final char MOVE_NODE_INIT = 0x00;
	public static final char MOVE_NODE_IN_PROGRESS = 0x01;
	public static final char MOVE_NODE_REMOVED = 0x02;
	public static final char MOVE_NODE_COMPLETED = 0x03;
	public static final char MOVE_NODE_FAILED = 0x04;

	public static String FLOOR_PLAN_CLASS = "com.telrenix.ui.floorplan.SceneSupport";
	public static char PROMPT_FOR_DROP_FLAG = 0x99;
			
	
	/**
	 * Any version other than 1.4 or 1.5 counts as Java 6 or higher, including two-digit versions
	 * such as 11.
	 */
	public static boolean isJava6OrHigher() {
		String v = System.getProperty("java.version");
	
		return ((!v.startsWith("1.5")) && ((!v.startsWith("1.4"))));		
	}
	
	/**
	 * Runs the same lowercase "mac" test as IS_MAC, so it always returns the same answer, just
	 * recomputed on each call.
	 */
	public static boolean isMac() {
		if(System.getProperty("os.name").toLowerCase().indexOf("mac")!=-1)
			return true;
		else
			return false;
	}
	
	/**
	 * isdelicate selects the plain font, otherwise the bold UD_FONT is used. The background color
	 * only shows on opaque components, which is why makeSystemFrame calls setOpaque(true) on its
	 * labels.
	 */
	public static void initComponent(JComponent c, boolean isdelicate) {
		c.setFont(isdelicate?UD_FONT_DELICATE:UD_FONT);
		c.setBackground(BACKGROUND_COLOR);
		c.setForeground(FOREGROUND_COLOR);
	}
	
	public static void initComponent(JComponent c) {
		initComponent(c, false);
	}
	
	/**
	 * The path is absolute, so the lookup through c's class resolves from the classpath root. If
	 * the resource is missing, the stream is null and the result is null, so c must not be null.
	 */
	public static ImageIcon getImageIconFromResource(Component c, String path) {
		InputStream imgStream = c.getClass().getResourceAsStream(path);
		return getImageIconFromStream(imgStream, path);
	}
	
    /**
     * Any failure, such as a malformed URL or an I/O error while opening, returns null instead of
     * throwing.
     */
    public static ImageIcon getImageIconFromURL(String url) {

		try {
			URL imgURL = new URL(url);		
			InputStream imgStream = new BufferedInputStream(imgURL.openStream());
			return getImageIconFromStream(imgStream, url);

		} catch (Exception e) {			
			return null;
		}
    }
    
    
	/**
	 * Reads the whole stream and decodes the image from it.
	 */
	public static ImageIcon getImageIconFromStream(InputStream imgStream, String path) {
		// A null stream and an empty stream both give null; the empty stream is closed first.
		if(imgStream != null) {
			byte buf[] = new byte[0]; 

			try {                  
				buf = imgStream.readAllBytes();

				if(buf.length == 0) {
					imgStream.close();                    
					return null;
				}                   

				imgStream.close();
			} catch(Exception ieo) {
				// On a read failure the error is reported with the path, and the icon is still
				// built from buf as it stands.
				Errors.showError(1100, path);
			}

			return (new ImageIcon(Toolkit.getDefaultToolkit().createImage(buf), null));            	
		} 

		return null;

	}
	
	/**
	 * Same as the full overload, with the SSL-config flag false, so the tab pane is built.
	 */
	public static void makeSystemFrame(String deviceName, WindowListener listener, JPanel view, JMenuBar mb) {
		makeSystemFrame(false, deviceName, listener, view, mb);
	}
	

	/**
	 * isSSLConfig is kept so Stop knows whether the tab fields were built. dividerLocation is
	 * shared by saveState, restoreState and setDividerLocation.
	 */
	private static  boolean isSSLConfig = false;
	private static  int dividerLocation = 0;

	
	/**
	 * mb must not be null: every icon is loaded through mb's class, and rootIcon must load because
	 * its image becomes the frame icon. The frame layout is NORTH for the status row, CENTER for
	 * the tabs (non-SSL only) and SOUTH for the info bar. In SSL-config mode, view gets its
	 * CardLayout but is not placed in the frame here.
	 */
	public static void makeSystemFrame(boolean isssl_config, String deviceName, WindowListener listener, JPanel view, JMenuBar mb) {
		isSSLConfig = isssl_config;
		
		udFrame = new JFrame(deviceName);
		udFrame.setBackground(BACKGROUND_COLOR);
		udFrame.setLayout(new BorderLayout());

		rootIcon =  GUISystem.getImageIconFromResource(mb, ROOT_ICON);
		triggerIcon =  GUISystem.getImageIconFromResource(mb, TRIGGER_ICON);
		triggerChangedIcon =  GUISystem.getImageIconFromResource(mb, TRIGGER_CHANGED_ICON);
		programSummaryIcon =  GUISystem.getImageIconFromResource(mb, PROGRAM_SUMMARY_ICON);
		programDetailsIcon =  GUISystem.getImageIconFromResource(mb, PROGRAM_DETAILS_ICON);
		isyIcon = getImageIconFromResource(mb, ROOT_DEVICE_ICON);
		nodeIcon = getImageIconFromResource(mb,LOCATION_NODE_ICON);
		nodeConfigIcon = getImageIconFromResource(mb,CONFIGURATION_ICON);
		groupIcon =getImageIconFromResource(mb,GROUP_ICON);
		errorIcon =getImageIconFromResource(mb,ERROR_ICON);
		ntpActiveIcon =getImageIconFromResource(mb,NTP_ACTIVE_ICON);
		
		viewManager = new CardLayout();
		view.setMinimumSize(MIN_VIEW_DIMENSIONS);
		view.setLayout(viewManager);
		
		if(!isSSLConfig) {
			udTabPane = new JTabbedPane();
			udTabPane.setBackground(BACKGROUND_COLOR);
			udTabPane.setForeground(FOREGROUND_COLOR);
			udTabPane.setFont(UD_FONT_DELICATE);
			udTabPane.setBorder(BorderFactory.createEmptyBorder());

			// insertTab throws if the index is past the current tab count, so the tabs must be
			// inserted in order 0, 1, 2, 3. The device tab at index 4 depends on all of them.
			udTab_MainPanel = addTab("         Main         ", UDTAB_IX_MAIN, rootIcon);
			udTab_MainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,true);
			udTab_MainSplitPane.setBackground(BACKGROUND_COLOR);
			udTab_MainPanel.add(udTab_MainSplitPane);	
			
			udTab_ProgramSummaryPanel = addTab("Program Summary", UDTAB_IX_SUMMARY, programSummaryIcon);
			udTab_ProgramDetailsPanel = addTab("Program Details", UDTAB_IX_DETAILS, programDetailsIcon);
			udTab_ConfigPanel = addTab("Configuration", UDTAB_IX_CONFIG, nodeConfigIcon);		
			udTab_MainSplitPane.setRightComponent(view);

			udFrame.add(udTabPane, BorderLayout.CENTER);
			// Uses dividerLocation as it stands: 0 unless restoreState already read a value, and
			// then raised to the minimum view width.
			setDividerLocation();
			
		} 
		
		sysStatusPanel = new JPanel();
		initComponent(sysStatusPanel);
		sysStatusPanel.setLayout(new BorderLayout());

		JPanel statusPanel = new JPanel();
		initComponent(statusPanel);
		// The grid has four columns but receives three cells: time, the sunrise/sunset pair, and
		// updateStatus.
		statusPanel.setLayout(new GridLayout(1,4));
		sysStatusPanel.add(statusPanel, BorderLayout.NORTH);

		time = new JLabel(" ", JLabel.LEFT);
		time.setOpaque(true);
		initComponent(time);
		time.setFont(UD_FONT_DELICATE);
		statusPanel.add(time);

		JPanel srset = new JPanel();
		srset.setLayout(new GridLayout(1,2));
		
		initComponent(srset);
		sunrise = new JLabel(" ", JLabel.LEFT);
		sunrise.setOpaque(true);
		initComponent(sunrise);
		sunrise.setFont(UD_FONT_DELICATE);
		srset.add(sunrise);
		
		sunset = new JLabel(" ", JLabel.LEFT);
		sunset.setOpaque(true);
		initComponent(sunset);
		sunset.setFont(UD_FONT_DELICATE);
		srset.add(sunset);
		statusPanel.add(srset);

		updateStatus = new JLabel(" ", JLabel.LEFT);
		updateStatus.setOpaque(true);
		// Stays hidden until upgradeAvailable is given a non-null version.
		updateStatus.setVisible(false);
		initComponent(updateStatus);
		updateStatus.setFont(UD_FONT_DELICATE);
		statusPanel.add(updateStatus);

		sysStatusPanel.setBorder(GUISystem.UD_THIN_BORDER);
		udFrame.add(sysStatusPanel, BorderLayout.NORTH);

		udFrame.setJMenuBar(mb);
		udFrame.addWindowListener(listener);
		// Closing the window does nothing by itself, so shutdown is left to the supplied listener.
		udFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		udFrame.setIconImage(rootIcon.getImage());
		GUISystem.setStatus(NLS.getSystemStatus(Constants.DEV_ST_READY));

		// A fresh instance becomes the error handler; Stop removes it again.
		Errors.setGUIErrorHandler(new GUISystem());
		
		infoPanel = new JPanel();
		infoPanel.setLayout(new GridLayout(1,4));
		initComponent(infoPanel);
		infoPanel.setBorder(UD_THIN_BORDER);
		
		status = new JLabel(" ", JLabel.CENTER);
		status.setOpaque(true);
		initComponent(status);
		status.setFont(UD_FONT_DELICATE);
		infoPanel.add(status);

		adrPrice = new JLabel(" ", JLabel.CENTER);
		adrPrice.setOpaque(true);
		initComponent(adrPrice);
		adrPrice.setFont(UD_FONT_DELICATE);
		infoPanel.add(adrPrice);

		udFrame.add(infoPanel, BorderLayout.SOUTH);
	}

	public static final int UDTAB_IX_MAIN = 0;
	public static final int UDTAB_IX_SUMMARY = 1;
	public static final int UDTAB_IX_DETAILS = 2;
	public static final int UDTAB_IX_CONFIG = 3;
	public static final int UDTAB_IX_DEVICE = 4;
	

    public static JTabbedPane udTabPane = null;
    public static JSplitPane udTab_MainSplitPane = null;
	public static JPanel udTab_MainPanel = null;
	public static JPanel udTab_ProgramSummaryPanel = null;
	public static JPanel udTab_ProgramDetailsPanel = null;
	public static JPanel udTab_ConfigPanel = null;
	public static JPanel udTab_DevicePanel = null;

	public static  JFrame udFrame = null;
	public static  JFrame flplFrame = null;

	public static CardLayout viewManager = null;

	public static JMenu selectedNodeMenu = null;


	private static  JPanel sysStatusPanel = null;
	private static  JPanel infoPanel = null;
	private static  JLabel time = null;
	private static  JLabel sunrise = null;
	private static  JLabel sunset = null;
	private static  JLabel status = null;
	private static  JLabel adrPrice = null;
	private static  JLabel updateStatus = null;

	public static ImageIcon rootIcon = null;
	public static ImageIcon triggerIcon = null;
	public static ImageIcon triggerChangedIcon = null;
	public static ImageIcon programSummaryIcon = null;
	public static ImageIcon programDetailsIcon = null;
	public static ImageIcon isyIcon = null;
	public static ImageIcon nodeIcon = null;
	public static ImageIcon nodeConfigIcon = null;
	public static ImageIcon groupIcon = null;
	public static ImageIcon errorIcon = null;
	public static ImageIcon ntpActiveIcon = null;
	public static ImageIcon floorPlanIcon = null;

	public  static boolean sec_panel_added = false;
	
	/**
	 * Inserts a BorderLayout panel as tab ix and returns it for the caller to fill. udTabPane must
	 * already exist.
	 */
	private static JPanel addTab(String tabName, int ix, ImageIcon icon) {
		JPanel jp = new JPanel();
		jp.setLayout(new BorderLayout());
		jp.setBackground(BACKGROUND_COLOR);
		udTabPane.insertTab(tabName, icon, jp, null, ix);
		return jp;
	}

	/**
	 * Works like addTab, but the tab content is a borderless horizontal split pane with continuous
	 * layout.
	 */
	private static JSplitPane addSplitPaneTab(String tabName, int ix, ImageIcon icon) {
		JSplitPane jp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,true);
		jp.setBorder(BorderFactory.createEmptyBorder());
		jp.setBackground(BACKGROUND_COLOR);
		udTabPane.insertTab(tabName, icon, jp, null, ix);
		return jp;
	}

	/**
	 * Adds the tab only once, at index 4. It needs makeSystemFrame to have run in non-SSL mode so
	 * that udTabPane and tabs 0 to 3 exist. Stop clears udTab_DevicePanel, which allows the tab to
	 * be added again.
	 */
	public static void addDeviceSpecificTab(String tabName) {
		if (GUISystem.udTab_DevicePanel  == null) {
			udTab_DevicePanel = addTab(tabName, UDTAB_IX_DEVICE, null);
		}
	}
	
	/**
	 * Adds the panel into the CENTER slot once; later calls are ignored.
	 */
	public static void addSecuritySystemPanel(JPanel securityPanel) {
		if(sec_panel_added)
			return;
		// NORTH already holds the row of status labels, so the security panel sits below it.
		// sysStatusPanel must exist, and Stop resets the flag.
		sysStatusPanel.add(securityPanel, BorderLayout.CENTER);
		sec_panel_added = true;
	}
	
	/**
	 * A null version hides the label; any other value shows the NLS text with an upgrade hint as
	 * the tooltip.
	 */
	public static void upgradeAvailable(String version) {
		if(version==null) 
			updateStatus.setVisible(false);
		else {
			updateStatus.setVisible(true);
			updateStatus.setToolTipText("Please use the Help Menu to automatically upgrade");
			updateStatus.setText(NLS.updateAvailable(version));
		}
	}
	
	/**
	 * The file layout is the bounds Rectangle, then the extended state, then the divider location;
	 * restoreState reads fields in this same order. Any failure is silently ignored.
	 */
	public static void saveState() {
		try {
			
			FileOutputStream f = new FileOutputStream (FRAME_STATE_PATH);
			ObjectOutput s = new ObjectOutputStream (f);
	        Rectangle bounds = udFrame.getBounds();
	        int extendedState = udFrame.getExtendedState();
	        
	        // The split pane location is also copied into the static field. In SSL-config mode the
	        // split pane is null, so this throws into the empty catch before the bounds are
	        // written.
	        dividerLocation = udTab_MainSplitPane.getDividerLocation();
	        
	        
	        s.writeObject(bounds);
	        s.writeInt(extendedState);
	        s.writeInt(dividerLocation);
	        
	        s.flush();
	        s.close();
	      
		} catch (Exception e) {}
		
    }
	
    /**
     * Reads the file in the order saveState writes it. A missing or unreadable file, or any other
     * failure, falls back to bounds (10, 10) with the desired size, maximized. Height comes before
     * width in the parameters. The divider value is only stored here; it takes effect on the next
     * setDividerLocation call.
     */
    public static void restoreState(int desiredHeight, int desiredWidth) {
    	try {       		
    		FileInputStream in = new FileInputStream(FRAME_STATE_PATH);
    		ObjectInputStream s = new ObjectInputStream(in);
    		Rectangle bounds;
    		int extendedState;
    		
    		bounds = (Rectangle)s.readObject();
    		extendedState = s.readInt();
    		// Reset before the read so a value from an earlier restore is not kept.
    		dividerLocation = 0;
    		
    		try {
        		dividerLocation = s.readInt();
        		
        		
        	} catch(Exception e) {
        		//older state files have no divider location
        		dividerLocation = 0;
        	}
    		s.close();
    		
    		// Clamping example: on a screen 1920 wide, bounds at x=1800 with width 400 give
    		// 1800+400 > 1920, so x becomes 1520. Each axis is moved only, never resized.
    		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    		
    		//keep the saved bounds on the screen
    		if(bounds.x < 0)
    			bounds.x = 0;
    		else if(bounds.x+bounds.width > d.width)
    			bounds.x = d.width - bounds.width;
    		
    		if(bounds.y < 0)
    			bounds.y = 0;
    		else if(bounds.y+bounds.height > d.height)
    			bounds.y = d.height - bounds.height;
    		
    		udFrame.setBounds(bounds);
    		
    		//an iconified frame is restored maximized
        	if ((extendedState & JFrame.ICONIFIED) != JFrame.ICONIFIED) {
        		udFrame.setExtendedState(extendedState);
        	} else {
        	 	// OR keeps the frame's current state bits and adds both maximize bits.
        	 	udFrame.setExtendedState(udFrame.getExtendedState()|JFrame.MAXIMIZED_BOTH);
        	}
        	
        	
    	} catch(Exception e) {    
    		udFrame.setBounds(10, 10, desiredWidth, desiredHeight);   		
    		udFrame.setExtendedState(udFrame.getExtendedState()|JFrame.MAXIMIZED_BOTH);
    		
    	}  	
    }  

    /**
     * Accepts null and returns its argument, so calls can be chained. The grid uses the background
     * color, and setOpaque(false) lets the parent show through where cells are not painted.
     */
    public static JTable setTableFormattingDefaults(JTable t){
    	if(t != null) {			
    		JTableHeader hdr  = t.getTableHeader();
    		if(hdr != null) {
    			hdr.setFont(TABLE_HDR_FONT);
    			hdr.setForeground(TABLE_HDR_FG_COLOR);
    		}
    		t.setShowGrid(true);
    		t.setGridColor(BACKGROUND_COLOR);
    		t.setOpaque(false);
    	}
    	return t;
    }
    
    public static JButton createButton(String title) {
    	return createButton(title, null);
    }
    
    /**
     * With a null cmd no action command is set, so Swing falls back to the button text.
     */
    public static JButton createButton(String title, String cmd) {
    	JButton b = new JButton(title);
    	b.setBackground(BACKGROUND_COLOR);
    	
    	if(cmd != null)
    		b.setActionCommand(cmd);
    	
    	return b;
    }
    
    /**
     * Centers c over udFrame's on-screen position, then shifts it by the offsets. Example: frame
     * at (100,50) sized 800x600 and c sized 300x120 with zero offsets give x=250, y=240, so c goes
     * to (350,290). getLocationOnScreen throws unless udFrame is showing.
     */
    public static void centerComponent(Component c, int x_offset, int y_offset) { 
    	Point p = udFrame.getLocationOnScreen();
		int x = (udFrame.getWidth()-c.getWidth())/2 + x_offset;
		int y = (udFrame.getHeight()-c.getHeight())/2 + y_offset;
		c.setBounds(p.x+x, p.y+y,c.getWidth(),c.getHeight());
    }


    public static boolean isBusy() {
        return (UDClientStatus.isBusy());
    }

    public static void waitBusy() {
        UDClientStatus.waitBusy();
    }

    /**
     * Synchronized, and it reads the busy flag back after setting it, so the Busy or Ready text
     * matches what UDClientStatus reports.
     */
    public static synchronized void setBusy(boolean busy) {
        UDClientStatus.setBusy(busy);   
        setStatus(isBusy() ? NLS.getSystemStatus(Constants.DEV_ST_BUSY):NLS.getSystemStatus(Constants.DEV_ST_READY));
    }

    /**
     * Sets the cursor on udFrame only, not on flplFrame.
     */
    public static void setHourGlass(boolean b) {
        udFrame.setCursor(Cursor.getPredefinedCursor(b?Cursor.WAIT_CURSOR:Cursor.DEFAULT_CURSOR));
    }

    /**
     * Example: getDisplayed("X", true) gives <html><font face="Arial" color="000000"
     * size="12">X</font>. The name is inserted as given.
     */
    public static String getDisplayed(String name, boolean is_title) {
		StringBuffer b = new StringBuffer("<html><font face=\"");
		b.append(is_title? GUISystem.TITLE_FONT_FACE:GUISystem.FONT_FACE);
		b.append("\" color=\"");
		if(is_title)
			b.append(GUISystem.TITLE_COLOR);
		else
			b.append(GUISystem.VALUE_COLOR);
		b.append("\" size=\"");
		b.append(GUISystem.TITLE_SIZE);
		b.append("\">");
		b.append(name);
		b.append("</font>");

		return b.toString();
	}

	/**
	 * Returns false and shows an error when the element contains < or >; the error code depends on
	 * isCredentials. "a<b" fails and "ab" passes.
	 */
	public static boolean validateElement(String element, boolean isCredentials) {
		boolean rc = element.indexOf('<')>=0 || element.indexOf('>')>=0;
		if(rc) {
			Errors.showError(isCredentials?4001:4000, null);
			Errors.resetStatus();
		}
		return !rc;
	}
	
	/**
	 * Enables or disables only the Details and Configuration tabs. It does nothing before the
	 * frame is built or in SSL-config mode, where udTabPane is null.
	 */
	public static synchronized void setConsoleMode(boolean b) {
		if(udTabPane != null) {
			udTabPane.setEnabledAt(UDTAB_IX_DETAILS, b);
			udTabPane.setEnabledAt(UDTAB_IX_CONFIG, b);            	
		}
	}
	
	/**
	 * Example: "a<b>" becomes "a&lt;b&gt;". Only the two angle brackets are changed.
	 */
	public static String escape(String text) {
		String out = text.replaceAll("<","&lt;");
		out = out.replace(">", "&gt;");
		return out;
	}
	
	/**
	 * The floor plan frame wins whenever it is set. Stop clears it, and no other method here
	 * assigns it.
	 */
	public static JFrame getActiveFrame() {
		return (flplFrame==null?udFrame:flplFrame);		
	}
	
	/**
	 * Like setSunrise, setSunset and setStatus, this ignores null text and quietly does nothing
	 * before makeSystemFrame or after Stop, while the label is null.
	 */
	public static void setTime(String st) {
		if(time == null || st == null)
			return;

		time.setText(st);
	}
	
	public static void setSunrise(String st) {
		if(sunrise == null || st == null)
			return;
		
		sunrise.setText(st);
	}
	
	public static void setSunset(String st) {		
		if(sunset == null || st == null)
			return;
		
		sunset.setText(st);
	}
	
	public static void setStatus(String st) {
		if(status == null || st == null)
			return;
		
		status.setText(st);
	}
	
    /**
     * "N/A" is returned when the label does not exist, that is, before the frame is built or after
     * Stop.
     */
    public static String getStatus() {
    	if(status == null) {
    		return "N/A";
    	} else 
    		return status.getText();
    }
    
    /**
     * Remembers the current price of the last alert, so that later non-alert updates at that same
     * price stay red. An error resets it to 0.
     */
    private static int alertPrice;
    
	/**
	 * Prices arrive in hundredths: base=1250 and current=1875 show "$12.50 / $18.75", with the
	 * current value in a colored font. An alert starts a separate thread that beeps five times,
	 * one second apart, so the caller is not blocked. Unlike the other setters, adrPrice must
	 * already exist.
	 */
	public static void setADRPrice(int base, int current, boolean isAlert, boolean isError) {
		
		String b = "<font color=\"blue\">", e="</font>";
		
		if(isAlert) {
			alertPrice = current;
			b = "<font color=\"red\">";
			Thread x = new Thread() {
				public void run() {					
					for(int i = 0; i < 5; i++) {
						Toolkit.getDefaultToolkit().beep();
						
						try {
							Thread.sleep(1000);
						} catch(Exception e) {}
					}
				}
			};
			x.start();
		} else {			
			// After an alert at 1875, a plain update at 1875 stays red and one at 1900 turns blue.
			// Since alertPrice starts at 0 and errors reset it to 0, a current price of 0 also
			// shows red.
			if(current == alertPrice) {
				b = "<font color=\"red\">";
			} else
				b = "<font color=\"blue\">";
		}
		if(isError) {
			adrPrice.setText(String.format("<html>%s:<font color=\"red\">%s</font></htnl>", "Electricity Pricing (Base/Current)", "Error"));
			alertPrice = 0;
		} else			    
			adrPrice.setText(String.format("<html>%s:$%2.2f / %s$%2.2f%s</html>", "Electricity Pricing (Base/Current)", (base/100.0), b, (current/100.0), e));
	}

	/**
	 * Stops client status and disposes the frame, then clears the shared fields so makeSystemFrame
	 * can rebuild. Tab fields are cleared only in non-SSL mode, since only that mode builds them.
	 * The error handler is removed last.
	 */
	public static void Stop() {

		UDClientStatus.Stop();

		if(udFrame != null)
			udFrame.dispose();
		

		status = null;
		adrPrice = null;
		udFrame = null;
		flplFrame = null;
		viewManager = null;
		selectedNodeMenu = null;
		rootIcon = null;
		triggerIcon = null;
		triggerChangedIcon = null;
		programSummaryIcon = null;
		programDetailsIcon = null;
		isyIcon = null;
		nodeIcon = null;
		nodeConfigIcon = null;
		groupIcon = null;
		errorIcon = null;
		ntpActiveIcon = null;
		time = null;
		sunrise = null;
		sunset = null;
		updateStatus = null;
		sec_panel_added = false;
		if(!isSSLConfig) {
			udTab_MainPanel = null;
			udTab_MainSplitPane = null;
			udTab_ProgramSummaryPanel = null;
			udTab_ProgramDetailsPanel = null;
			udTab_ConfigPanel = null;
			udTab_DevicePanel = null;
			udTabPane = null;
		}
		
		Errors.removeGUIErrorHandler();
	}


	/**
	 * The dialog is shown later on the event thread so the caller does not block on it; msg goes
	 * to stderr only when there is no frame.
	 */
	public void showError(StringBuffer b, String msg) {
		final String m = b.toString();

		if (getActiveFrame() != null) {
			// The Thread is only used as a Runnable for invokeLater and is never started, so the
			// dialog runs on the event thread. getActiveFrame is read again there, so the dialog
			// attaches to whichever frame is active at that time.
			Thread x = new Thread() {
				public void run() {
					JOptionPane.showMessageDialog(getActiveFrame(),m,"Error", JOptionPane.ERROR_MESSAGE);		    		
				}
			};				

			SwingUtilities.invokeLater(x);

		} else {
			System.err.println(msg);
		}
	}

	/**
	 * Unlike the StringBuffer overload, this shows the dialog on the calling thread and blocks
	 * until it is dismissed. type is a JOptionPane message type.
	 */
	public void showError(String msg, String title, int type) {
		JOptionPane.showMessageDialog(getActiveFrame(),msg,title, type);
	}


	/**
	 * Raises the stored location to at least the minimum view width and writes that back to the
	 * field; a saved 0 becomes 285 and a saved 400 stays 400. The split pane is only moved when
	 * its location differs, and the call is ignored when no split pane exists.
	 */
	public static void setDividerLocation() {
		if(udTab_MainSplitPane == null)
			return;

		int min = (int)MIN_VIEW_DIMENSIONS.getWidth();

		if(dividerLocation < min)
			dividerLocation = min;

		if (udTab_MainSplitPane.getDividerLocation() != dividerLocation) 
			udTab_MainSplitPane.setDividerLocation(dividerLocation);
	}	
	      	
}
