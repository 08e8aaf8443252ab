/*
 * Central error reporting through static state: a code table, a lazily created listener list, an
 * optional display handler and the last reported code. showError drops a code equal to the last
 * one, then calls every listener. Only if all of them return true does it look up the table text.
 * It sends that text as red bold HTML to the handler, or to stderr when there is none. Stop clears
 * the handler, the listeners and the last code.
 */
package com.telrenix.resources.errormessages;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class holds all the errors used by the corelibrary
 * 
 */
public class Errors {
	/**
	 * Holds the last code reported or recorded as unknown, and -10 means none yet. A call with
	 * status -10 would still be dropped as a repeat while this holds.
	 */
	private static int previous_status = -10;

	/**
	 * Null until init runs and again after Stop, so every reader goes through init first.
	 */
	private static Vector<ErrorEventListener> errorListeners = null;
	private static GUIErrorHandler guiErrorHandler = null;
	
	private static void init() {
		if (errorListeners==null) {
			errorListeners = new Vector<ErrorEventListener>();
		}
	}
	public static void addErrorListener(ErrorEventListener l) {
		init();
		errorListeners.add(l);
	}
	public static void removeErrorListener(ErrorEventListener l) {
		init();
		errorListeners.remove(l);
	}
	public static Enumeration getErrorListeners() {
		init();
		return errorListeners.elements();
	}
	public static void setGUIErrorHandler(GUIErrorHandler ge){
		guiErrorHandler =ge;
	}
	public static void removeGUIErrorHandler(){
		guiErrorHandler = null;
	}
	/**
	 * Full reset: the next showError reports any code, and no listener or handler is called until
	 * new ones are registered.
	 */
	public static void Stop() {
		guiErrorHandler = null;
		if(errorListeners!=null) errorListeners.removeAllElements();
		errorListeners = null;
		previous_status = -10;
	}
	   
	/**
	 * Forgets the last code, so a repeat of it is reported again on the next call.
	 */
	public static void resetStatus() {
		previous_status = -10;
	}
	
    /**
     * Pairs of a decimal code string and a message. Lookup compares against Integer.toString, so a
     * code written with a leading zero would never match. Texts with &lt; or <BR> render inside
     * the handler's HTML wrapper but print raw on stderr.
     */
    public static final String[][] errors = { 
    	{"-1","Internal Error"},
    	{"401","Invalid Request"},
    	{"501", "Request Failed"},
    	{"600","Invalid Value"},
    	{"602","Not Implemented"},
    	{"604","Human Intervaention Required"},
    	{"701","Authorization Failed"},
    	{"711","Signature Failed"},
    	{"712","Signature Missing"},
    	{"714","Invalid Sequence"},
    	{"781","No Such Session"},
    	{"801","Maximum Sessions"},
    	{"802","Communications Error"},
    	{"803","Discovering Nodes; Retry!"},
    	{"805","Internal Error; Reboot!"},
    	{"813","Subscription ID Not Found"},
    	{"815","Maximum Subscribers Reached"},
    	{"902","Device Communications Error"},
    	{"903","System Not Initialized; Restart!"},
    	{"904","Subscription Failed!"},
    	{"905","Subscription Failed; The device might need reboot!"},
    	{"906","Event Received For a Different Subscription; Restart!"},
    	{"907","Bad Event Received"},
    	{"1000","XML Parse Error"},
    	{"1001","Look&Feel Not Available"},
    	{"1002","Couldn't Open the Excel Macro"},
    	{"1003","Couldn't Start Excel"},
    	{"1004","Bulkkey Init failed"},
    	{"1005","Bulkkey Params Init failed"},
    	{"1006","Decrpytion Failed"},
    	{"1007","Encryption Failed"},
    	{"1008","HMAC Init Failed"},
    	{"1009","HMAC Signature Failed"},
    	{"1010","Message Digest Init Failed"},
    	{"1011","Security Session Creation failed"},
    	{"1012","RSA Init Failed"},
    	{"1013","Set Device Public Key Failed"},
    	{"1014","Security Session Body Failed"},
    	{"1015","Get Signature Failed"},
    	{"1016","Security Session Decryption Failed"},
    	{"1020","Couldn't Create the Event Handler Socket"},
    	{"1021","Subscription Failed: Socet"},
    	{"1022","Unsubscription Failed: Socket"},  
    	{"1023","Interrupted I/O: ProxyDevice"},
    	{"1024","I/O Error: ProxyDevice"},
    	{"1025","Server Socket Close Failed"},
    	{"1026","Server Socket Close Failed-2"},
    	{"1050","Socket Open Failed"},
    	{"1051","Socket Close Failed"},
    	{"1100","Couldn't Open the Stream"},
    	{"1200","Couldn't Resolve Localhost"},
    	{"1300","Couldn't Start Wordpad"},
    	{"1301","Device Not Responding"},
    	{"1500","Couldn't start the JFree chart"},
    	{"1600","Upgrade Failed"},
    	{"1700","Couldn't Get the Help File "},
    	{"1800","Choose a Category First"},
    	{"1900","Could Not Get the Configuration Directory "},
    	{"2000","Could Not Create the Zip File "},
    	{"2001","Could Not Retrieve the Configuration File "},
    	{"2002","Could Not Retrieve the Configuration File "},
    	{"2003","Could Not Parse the Configuration File"},
    	{"2004","The Configuration File Is Not For a Device"},
    	{"2005","Could Not Create Zip File For Configuration"},
    	{"2006","Could Not Clear Configuration in ISY"},
    
    	{"2020","Floorplan Not Supported"},
    	
    	{"4000","Invalid Input: &lt;,&gt; Not Allowed"},
    	{"4001","Invalid Userid and/or Password.<BR></BR>"+
    		"Minimum length is 3 & Maximum length is 10<BR></BR>"+
    		"&lt; or &gt not allowed"},
    
    	{"5000","Invalid Userid/Password For AutoUpdate"},
    	{"5001","Invalid Length"},
    	{"5002","ISY Refused Program Update"},
    	{"6000","Already a Member of This Scene "},
    	{"7000","Address Not Formatted Properly "},
    	{"8000","Invalid Latitude"},
    	{"8001","Invalid Longitude"},
    	{"8002","Invalid Timezone"},
    	
    	{"9000","Invalid SSL Certificate"},
    	{"10000", "The Provided UUID Does Not Match ISY's "},
    	
    	{"11000","SMTP Server is Required "}		
    };
    
    /**
     * Returns an error message given an error number or null if not found.
     * 
     * @param status Error code
     * @return Error message
     */
    public static String getErrorMessage(int status) {
        // Linear scan in table order where the first match wins: status 802 becomes "802" and
        // returns "Communications Error", while 12345 finds nothing and yields null.
        String err = Integer.toString(status);
        for (int i=0; i<errors.length; i++)
        	if (errors[i][0].equals(err)) return errors[i][1];
        return null;
    }
    
    public static final String ERROR_DIALOG_TITLE = "Error";
    public static synchronized void showError(int status, String message, Object object) {
    	// the same error is reported only once in a row
    	if (status==previous_status) {
    		return;
    	}
    	
    	// Starts true so that with no listeners registered the report goes ahead.
    	boolean rc = true;
    	String msg = null;
    	
    	init();
    	// Uses & rather than && so each listener is still called after one has returned false.
    	for (Enumeration<ErrorEventListener> e = errorListeners.elements(); e.hasMoreElements(); ) {
    		ErrorEventListener ee = e.nextElement();
    		// Listeners get the code, the caller's detail and the object; the table text is looked
    		// up only after they have run.
    		rc &= ee.errorOccured(status, message, object);
    	}

    	// A veto returns before previous_status is set, so the same code is offered to listeners
    	// again on its next call.
    	if (rc==false) return;
    	
    	msg =  getErrorMessage(status);
    	// A code missing from the table is still recorded as the last one, so an immediate repeat
    	// of it is dropped, but no text is printed or shown for it.
    	if (msg==null || !rc) {
    		previous_status = status;
    		if (msg!=null) System.err.println(msg);
    		return;	    	
    	}
    	if (guiErrorHandler !=null){
    		// The caller's detail goes after the table text: code 802 with "timeout" gives
    		// "Communications Error timeout".
    		msg = message==null?msg:msg+" "+message;
    		// The handler gets the wrapped red bold HTML and the same text plain.
    		StringBuffer b = new StringBuffer("<html><b><font color=\"red\">");
    		b.append(msg);
    		b.append("</font></b></html>");
    		guiErrorHandler.showError(b,msg);
    	}else{
    		System.err.println(msg);
    	}
    	// Recorded only after a report has reached the handler or stderr.
    	previous_status = status;
    }
    public static synchronized void showError(int errorNo, String message) {
    	showError(errorNo,message,null);
    }
    
    /**
     * Skips listeners, the table and the repeat check, and leaves previous_status untouched; on
     * stderr the title and type are dropped.
     */
    public static synchronized void showError(String msg, String title, int type){
    	if (guiErrorHandler !=null){
    		guiErrorHandler.showError(msg,title,type);
    	}else{
    		System.err.println("Error: "+msg);
    	}
    }
}
