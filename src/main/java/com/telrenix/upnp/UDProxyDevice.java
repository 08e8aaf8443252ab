/*
 * Acts as the client-side proxy for one networked controller that is found through a UPnP
 * description document. processDescriptionURL reads that document to set the base, control,
 * eventing and presentation URLs, and configure and refreshNodes then load the controller's
 * configuration, controls and nodes. Almost every operation becomes a signed SOAP action posted to
 * the control URL through submitSOAPRequest; large uploads first ask for a kept-alive response and
 * then stream bytes over its socket with UDUpdater.doUpdate. The inner EventsHandler thread
 * receives event messages and hands them to the device listener, either on its own listening
 * socket or on the socket kept from the subscribe request. A caller typically constructs from a
 * description URL, calls configure, authenticates and sets session keys, subscribes to events, and
 * finally calls Stop.
 */
package com.telrenix.upnp;

import nanoxml.XMLElement;
import com.telrenix.autoupdate.IUpdateHandler;
import com.telrenix.autoupdate.IUpdaterResponse;
import com.telrenix.autoupdate.UDAutoUpdate;
import com.telrenix.autoupdate.UDUpdater;
import com.telrenix.common.Constants;
import com.telrenix.common.xml.UDXmlParser;
import com.telrenix.datetime.DateTime;
import com.telrenix.device.model.IModelChangeListener;
import com.telrenix.device.model.ProductInfo;
import com.telrenix.device.model.SystemStatus;
import com.telrenix.device.model.UDControl;
import com.telrenix.device.model.UDGroup;
import com.telrenix.device.model.UDNode;
import com.telrenix.device.model.UDNodeProperties;
import com.telrenix.notifications.SMTPConfig;
import com.telrenix.notifications.SystemOptions;
import com.telrenix.resources.errormessages.Errors;
import com.telrenix.security.upnp.UPnPSecurity;
import com.telrenix.soap.AbstractHTTPRequest;
import com.telrenix.soap.UDHTTPResponse;
import com.telrenix.soap.UDHTTPUtil;
import com.telrenix.soap.UDSOAPRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.ClosedByInterruptException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UDProxyDevice implements IUpdateHandler {
	/**
	 * Flag values for adding nodes. The DISCOVER_NODE set below uses the same numbers 1, 3 and 4.
	 */
	public static char ADD_NODE_AND_RESET	= 0x1;
	public static char ADD_NODE_AND_CRAWL_WITH_LINKS=3;
	public static char ADD_NODE_AND_CRAWL_NO_LINKS=4;
	
	public static char DISCOVER_NODE_AND_RESET	= 0x1;
	public static char DISCOVER_NODE_AND_CRAWL_WITH_LINKS=3;
	 public static char DISCOVER_NODE_AND_CRAWL_NO_LINKS=4;
	
	/**
	 * Flag values for restoring the network. They are written as decimal integers when sent, for
	 * example 0x10 is sent as 16.
	 */
	public static char RESTORE_NETWORK_WITH_LINKS 				= 0x0;
	public static char RESTORE_NETWORK_WITHOUT_LINKS 			= 0x1;
	public static char RESTORE_CONF_FILES_ONLY	 				= 0x10;

	public String uuid = null;
	/**
	 * Both flags are volatile because the events thread reads them while callers change them.
	 * isOnline gates every subscribe and unsubscribe path.
	 */
	public volatile boolean isAuthenticated = false;
	public volatile boolean isOnline = false;
	
	/**
	 * Keyed by control name. processConfig fills it from the configuration, and configure adds two
	 * event controls. A repeated name replaces the earlier entry.
	 */
	@SuppressWarnings("rawtypes")
	public Hashtable<String, UDControl> controls=null;
	/**
	 * Keyed by node address and filled by refreshNodes. A refresh renames an existing entry
	 * instead of replacing it.
	 */
	@SuppressWarnings("rawtypes")
	public Hashtable<String, UDNode> nodes=null;
	
	public UPnPSecurity upnpSecurity = null;
	/**
	 * Read from the upnpSecurity tag of the configuration. It is compared with the UPnPSecurity
	 * levels to decide whether a UPnPSecurity object is built and which key exchanges run.
	 */
	public short securityLevel =0; 
	
	/**
	 * Set from the request that fetched the description document and passed to every later
	 * request, so all traffic uses the same scheme.
	 */
	private boolean useSSL 		= false;
	
	private boolean isSecurityEnabled = false;
	private boolean isDefaultCert = false;
	
	private String dtype = null;
	private String stype = null;
	private String friendlyName = null;
	private String networkName	= null;
	private String make = null;
	private String model = null;
	private String manufacturerURL = null;
	private String icon= null;
	private String app = null;
	private String app_version = null;
	private String platform = null;
	private String externalURL = null;
	private boolean isViewable = false;
	private String SCPDURL = null;
	private String archivePath = null;
	private boolean queryOnInit = false;
	private ProductInfo productInfo=null;

	/**
	 * True when app_version compares at or above 2.6.5. It selects the newer SOAP action names or
	 * the older fallbacks, and it gates the SMTP calls.
	 */
	private boolean is27Compliant = false;
	private UDAutoUpdate.UDPlatform updateCode = null;
	
	/**
	 * Set to the serviceId while the description is parsed, then replaced by the subscription id
	 * once a subscribe succeeds. Both event parsers reject messages whose id differs from it.
	 */
	private String sid = null;
	/**
	 * Authorization header built by authenticate and passed to every SOAP and eventing request. It
	 * is reset to null when the device rejects the credentials.
	 */
	private String httpCredentials = null;
	/**
	 * Children of the configuration's controls element. processConfig turns each one into a
	 * UDControl.
	 */
	private Vector configControls  = null;
	/**
	 * Address of the local host as text. In LAN mode it becomes the host part of the callback URL
	 * given to the device.
	 */
	private String local_host;
	/**
	 * Built from the description's URL base. It is rebuilt with the contacted host when the
	 * document names a different host. Relative control, eventing, presentation and config paths
	 * are resolved against its file part.
	 */
	private URL _url_base				= null;
	private URL control_url;
	private URL eventing_url;
	private String presentation_url   				= null;
	protected String descriptionURL = null;
	
	/**
	 * Resolved address of the URL base, with the port filled in by UDHTTPUtil.getPort. It is also
	 * used for plain HTTP fetches and for the site-local check in isRemotelyAccessed.
	 */
	private InetSocketAddress _host_address = null;
	private InetSocketAddress control_host_address = null;
	private InetSocketAddress eventing_host_address= null;
	/**
	 * String form of control_url, handed to UPnPSecurity.setFreshness.
	 */
	private String fullyQualifiedControlURL = null;

	private UDDeviceStateListener deviceListener=null;
	/**
	 * Current events thread, or null when there is no subscription. It is replaced on every
	 * subscribeToEvents and cleared by lostSession, offLine and unsubscribeFromEvents.
	 */
	private EventsHandler et = null;
	private int numPendingNotifications;
	
	/**
	 * Background thread that receives event messages. In LAN mode it owns a ServerSocket on the
	 * local host and accepts one connection per message. Otherwise it waits until a subscribe call
	 * hands over the kept-alive socket and its streams, and then keeps reading messages from that
	 * one stream.
	 */
	private class EventsHandler extends Thread{
		/**
		 * Taken from UDControlPoint when the object is built. The constructor treats a negative
		 * value as no port, and closePorts gives the port back.
		 */
		public int port = UDControlPoint.getFreePort();
		private ServerSocket ts=null;
		/**
		 * Written by the subscribing thread and polled by run, so it is volatile.
		 */
		private volatile Socket s=null;
		
		/**
		 * Set true by run at the start of each loop pass and cleared by closePorts.
		 * subscribeToEvents spins until it turns true before it subscribes.
		 */
		public volatile boolean initialized = false;
		public boolean isLAN=false;
		private OutputStream os=null;
		private InputStream is=null;
		private UDProxyDevice device=null;
		
		/**
		 * Only LAN mode binds a socket. The port is read back from the bound socket so the
		 * callback URL carries the port actually in use. On failure error 1020 is shown and ts
		 * stays null.
		 */
		public EventsHandler(UDProxyDevice dev, boolean isLAN){
			device = dev;
			this.isLAN = isLAN;
			if (isLAN)
				try {
					if (port < 0) throw(new Exception("no port"));
					ts = new ServerSocket(port,Constants.EVENTS_HANDLER_BACKLOG,InetAddress.getLocalHost());
					port = ts.getLocalPort();
				} catch(Exception e){
					e.printStackTrace();
					Errors.showError(1020,null,dev);
				}
		}
	
		public boolean subscribe(){
			// In LAN mode the listener must already be accepting before the device is told where
			// to send events. Error 903 is shown otherwise.
			if (! initialized && isLAN ) {
				Errors.showError(903, null, device);
				return false;
			}
			if (! isOnline) return false;
			StringBuffer body = new StringBuffer();
			body.append("<reportURL>");
				if (isLAN){
					body.append("http://");
					body.append(local_host);
					body.append(':');
					body.append(port);
					body.append(Constants.UD_EVENTING_URL);
				}
				else body.append(Constants.SOAP_SUBSCRIPTION_REUSE_SOCKET);
			body.append("</reportURL><duration>");
			body.append(Constants.UD_SUBSCRIPTION_DURATION);
			body.append("</duration>");
	
			UDHTTPResponse res = submitSOAPRequest("Subscribe",body,UPnPSecurity.SIGN_WITH_HMAC_KEY, false,!isLAN);
	
			if(res.opStat){
				if (res.body!=null){
					XMLElement xml = new XMLElement();
					try {
						StringReader sr = new StringReader(res.body);
						xml.parseFromReader(sr);
						if (xml.getTagName().equals("s:Envelope")){
							xml = (XMLElement)xml.getChildren().elementAt(0);
							xml = (XMLElement)xml.getChildren().elementAt(0);
							xml = (XMLElement)xml.getChildren().elementAt(0);
						}
					} catch(Exception e){	
						Errors.showError(res.status, null, device);
						e.printStackTrace();	
					}
					device.sid = xml.getContents();
					// Handing the kept-alive socket and streams to this thread ends run's wait
					// loop, which then reads events from them.
					if (!isLAN) {
						s = res.s;
						os = res.os;
						is = res.is;
					}
					return true;
				}
			}
			et.interrupt();
			Errors.showError(res.status, null, device);
			return false;
		}
		
		/**
		 * Sends Unsubscribe with the current subscription id. The thread is interrupted whatever
		 * the reply is, which closes its sockets and ends run.
		 */
		public boolean unsubscribe(){
			if (! isOnline) return false;
			StringBuffer body = new StringBuffer();
			body.append("<SID>");
			body.append(device.sid);
			body.append("</SID>");
			
			UDHTTPResponse res = submitSOAPRequest("Unsubscribe",body,UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
	
			if (et != null) et.interrupt();
			if(res!=null && res.opStat) {
				return true;
			}
			Errors.showError(res==null?-1:res.status, null, device);
			return false;
		}
		
		/**
		 * Subscribes with a plain HTTP SUBSCRIBE to the eventing URL's path, passing the local
		 * host and listener port for the callback. On success it stores the SID from the reply
		 * and, when not in LAN mode, the reply's socket and streams, which run then reads.
		 */
		public boolean UPnPSubscribe(){	
			if (! initialized && isLAN) {
				Errors.showError(903, null, device);
				return false;
			}
			if (! isOnline) return false;

			UDHTTPResponse res =null;
         UDSOAPRequest req = UDSOAPRequest.create(useSSL, UDProxyDevice.this.eventing_host_address, "SUBSCRIBE",
        		 eventing_url.getFile(), httpCredentials,device);
         res = req.subscribe(!isLAN,local_host,et.port);
         
		if(!res.opStat) {
			if (et != null) et.interrupt();
			if (res!=null) Errors.showError(res.status,null,device);
			return false;
		}
		// A reply that succeeds but carries no SID counts as a failure (error 904) and stops the
		// thread.
		if (res.sid==null) {
			Errors.showError(904, "no sid", device);
			if (et != null) et.interrupt();
			return false;
		}
		device.sid = res.sid;
		if (!isLAN) {
			s = res.s;
			os = res.os;
			is = res.is;
		}
		return true;
		}
		
		/**
		 * Sends an HTTP UNSUBSCRIBE to the eventing URL. As with unsubscribe, the thread is
		 * interrupted whether or not the device accepts.
		 */
		public boolean UPnPUnsubscribe(){
			if (! isOnline) return false;
			UDHTTPResponse res =null;		
            UDSOAPRequest req = UDSOAPRequest.create(useSSL, UDProxyDevice.this.eventing_host_address, "UNSUBSCRIBE",
           		 		eventing_url.getFile(), httpCredentials,device);
            res = req.unsubscribe();
		
			if (et != null) et.interrupt();
			if(res!=null && res.opStat) {
				return true;
			}
			Errors.showError(res==null?-1:res.status, null, device);
			return false;
		}
		/**
		 * Every event, whatever its kind, refreshes lastAlive. A heartbeat's action is a number of
		 * seconds passed to setMaxAge. A busy event goes to systemStatus. Everything else goes to
		 * deviceStateChanged with is_group always false.
		 */
		private void commonEventsHandling(String control, String action, String node,XMLElement ei){
			boolean is_group = false;
			lastAlive = Calendar.getInstance().getTimeInMillis();
			if (control.equals(IModelChangeListener.UD_CLIENT_HEART_BEAT_EVENT)){
				setMaxAge(Integer.parseInt(action));
			} else if (control.equals(IModelChangeListener.UD_SYSTEM_BUSY_EVENT)) deviceListener.systemStatus(device,action);
			else deviceListener.deviceStateChanged(device,control, action, node,ei, is_group);
		}

		/**
		 * Handles bodies whose HTTP header carried a SID, checking it against the stored sid first
		 * (error 906). Each property's first child is either node, eventInfo, or any other tag
		 * whose name becomes the control and whose text becomes the action. For example, a
		 * property holding <ST>255</ST> gives control ST and action 255. A later property of the
		 * same kind overwrites an earlier one.
		 */
		private void processUPnPEvent(String data, String tsid) {
			if (!tsid.equals(sid)){
				Errors.showError(906, null, device);
				return;	
			}
			XMLElement ev = new XMLElement();
			StringReader reader = new StringReader(data);
			try{
				ev.parseFromReader(reader);
			} catch(Exception e){
				Errors.showError(1000, "ProxyDevice:ProcessEvent", device);
				return;
			}
			
			Vector properties = ev.getChildren();
			String control=null;
			String action=null;
			String node=null;
			XMLElement ei=null;
			for (short i=0; i<properties.size(); i++){
				ev = (XMLElement)properties.elementAt(i);
				ev = (XMLElement)ev.getChildren().elementAt(0);
				if (ev.getTagName().equals("node")) node = ev.getContents();
				else if (ev.getTagName().equals("eventInfo")) ei = ev;
				else {
					control = ev.getTagName();
					action = ev.getContents();
				}
			}
			commonEventsHandling(control, action, node,ei);
		}
		/**
		 * Handles bodies sent without a SID header. Here the id is the root element's sid
		 * attribute, and control, action, node and eventInfo are read from child tags of those
		 * exact names.
		 */
		private void processUDIEvent(String data){
			XMLElement ev = new XMLElement();
			StringReader reader = new StringReader(data);
			try{
				ev.parseFromReader(reader);
			} catch(Exception e){
				Errors.showError(1000, "ProxyDevice:ProcessEvent", device);
				return;
			}
			
			final String tsid = ev.getProperty("sid");
			if (!tsid.equals(sid)){
				Errors.showError(906, null, device);
				return;	
			}
			Vector properties = ev.getChildren();
			String control=null;
			String action=null;
			String node=null;
			XMLElement ei=null;
			for (short i=0; i<properties.size(); i++){
				ev = (XMLElement)properties.elementAt(i);
				
				if (ev.getTagName().equals("control")) control = ev.getContents();
				else if (ev.getTagName().equals("action")) action = ev.getContents();
				if (ev.getTagName().equals("node")) node = ev.getContents();
				else if (ev.getTagName().equals("eventInfo")) ei = ev;
			}
			commonEventsHandling(control, action, node,ei);
		}

		/**
		 * super.interrupt runs first so that the exception raised by the closing sockets finds
		 * isInterrupted already true, and run leaves quietly. Errors while closing are ignored.
		 */
		public void interrupt(){
			super.interrupt();
			// Closing the sockets ends a blocking accept or read in run.
			try {
				if (ts!=null) ts.close();
				if (s!=null) s.close();
			} catch (Exception e){}
		}

		/**
		 * Each pass gets one connection or the shared stream, reads one HTTP message, dispatches
		 * its body and goes round again until interrupted. Any exception ends the loop, and the
		 * ports are released on the way out.
		 */
		public void run(){
			while (!isInterrupted()){
				try {
					initialized = true;
					if (!isLAN) {
						// Polls every millisecond until a subscribe has handed over a socket whose
						// read timeout is 0. An interrupt while sleeping stops the thread and
						// leaves this wait.
						while (s==null || s.getSoTimeout()!=0)
							try {Thread.sleep(1);} catch (InterruptedException e){ interrupt(); break; }
					}
					else s = ts.accept();
					// s can still be null after an interrupted wait; continue sends control back
					// to the loop test, which then exits.
					if (s==null) continue;
					if (isLAN) {
						is=s.getInputStream();
						os=s.getOutputStream();
					}
					
					StringBuffer ba = new StringBuffer();
					int d = -1;
					// The header is read one byte at a time and each byte is cast to a char, so
					// only single-byte header text is kept as-is.
					while ((d=is.read())!=-1) {
						ba.append((char)d);
						if (d=='\n') {
							// Fewer than four characters cannot hold the blank line that ends the
							// header.
							int index=ba.length();
							if (index<4) continue;
							// wait for the end of the HTTP header (\r\n\r\n)
							if (ba.charAt(index-2)!='\r') continue;
							if (ba.charAt(index-3)!='\n') continue;
							if (ba.charAt(index-4)!='\r') continue;

							UDHTTPResponse res = UDHTTPUtil.parseHTTPHeader(ba.toString());
							// A header without a usable Content-Length ends the read of this
							// message without dispatching anything.
							if (res.getContentLen()<0) break;
							int contentLen = res.getContentLen();
							ByteArrayOutputStream bo = new ByteArrayOutputStream();
							byte[] chunk = new byte[4096];
							int num_read=0;
							// The body is read in chunks until contentLen bytes arrive or the
							// stream ends. For example, 10000 bytes arrive as reads of 4096, 4096
							// and 1808.
							while (num_read<contentLen){
								int r = is.read(chunk,0,Math.min(chunk.length,contentLen-num_read));
								if (r==-1) break;
								bo.write(chunk,0,r);
								num_read+=r;
							}
							byte[] ca = bo.toByteArray();
							// A SID in the header selects the UPnP property-set format; otherwise
							// the body carries its own sid attribute.
							if (res.sid!=null) processUPnPEvent(new String(ca),res.sid);
							else processUDIEvent(new String(ca));
							// Stops after one message. In LAN mode the socket is then closed;
							// otherwise the same stream is read again on the next pass.
							break;
						}
					}
					if (isLAN) s.close();
				} catch (Exception e){
					if (isInterrupted()) break;
					if (e.getClass()==InterruptedIOException.class) 
						Errors.showError(1023,null,device);
					else if (e.getClass()==IOException.class) 
						Errors.showError(1024,null,device);
					else if (e.getClass()==ClosedByInterruptException.class) break;
					e.printStackTrace();
					break;
				}
			}
			// Ports are only released when run got as far as setting initialized.
			if (initialized) closePorts();
		}
		
		/**
		 * Returns the port to UDControlPoint, then closes the listener, the streams and the
		 * socket. The first close that throws skips the rest and shows error 1026.
		 */
		private void closePorts(){
			UDControlPoint.setFreePort(port);
			try {
				if (ts!=null) ts.close();
				if (is!=null) is.close();
				if (os!=null) os.close();
				if(s!=null && !s.isClosed()) s.close();
			} catch (Exception e1){
				Errors.showError(1026, null, device);
			}
			initialized = false;
		}
	}
	
	/**
	 * Used for embedded devices found in a deviceList. Only the shared setup runs; the caller
	 * copies the base URL and host before parsing.
	 */
	protected UDProxyDevice(UDDeviceStateListener deviceListener){
		init(deviceListener);
	}
	
	@SuppressWarnings("unchecked")
	private boolean init(UDDeviceStateListener deviceListener){
		try {
			this.deviceListener=deviceListener;
			local_host=InetAddress.getLocalHost().getHostAddress();
			nodes = new Hashtable<String, UDNode>();
			controls = new Hashtable<String, UDControl>();
			if (securityLevel>=UPnPSecurity.SECURITY_LEVEL_1) upnpSecurity = new UPnPSecurity();
			productInfo=new ProductInfo();
			lastAlive = Calendar.getInstance().getTimeInMillis();	
			return true;
		} catch (Exception e) {
			Errors.showError(1200,null,this);			
			return false;
		}
	}
	
	
	
	/**
	 * Runs init and then fetches and parses the description. Failures in either step are caught
	 * here, so the object is returned with whatever fields were filled in before the failure.
	 */
	protected UDProxyDevice(String uuid, String descriptionURL, UDDeviceStateListener deviceListener){
		try {
			if (!init(deviceListener)) throw(new Exception());
			this.uuid = uuid;
			if (!processDescriptionURL(descriptionURL,this)) throw(new Exception());
		} catch (Exception e){}
	}
	
	/**
	 * Must run after the description is processed, because the configuration is fetched through
	 * the URLs set there. The two extra controls let lookups by the trigger-updated and
	 * sys-config-updated event names find an entry, and the second is also kept for
	 * getSysUpdateControl.
	 */
	protected boolean configure(){
		try {
			if (!processConfig()) return false;
			if (securityLevel>=UPnPSecurity.SECURITY_LEVEL_1) upnpSecurity = new UPnPSecurity();
			UDControl su =new UDControl();
			su.name = IModelChangeListener.UD_TRIGGER_UPDATED_EVENT;
			controls.put(su.name, su);
			sysUpdatedControl =new UDControl();
			sysUpdatedControl.name = IModelChangeListener.UD_SYS_CONFIG_UPDATED_EVENT;
			controls.put(sysUpdatedControl.name, sysUpdatedControl);
			return true;
		} catch (Exception e){
			return false;
		}
	}
	
	/**
	 * Fetches the node list text and parses it, unwrapping a SOAP envelope by two levels. The root
	 * must be nodes. A root child sets the network name. A node child is added keyed by address,
	 * with its optional flag attribute parsed as a decimal char; if the address exists, only the
	 * name is updated. A group child is registered with UDControlPoint.
	 */
	public boolean refreshNodes(){
		XMLElement cfg = new XMLElement();
		try{
			String data = getNodesConfig();
			if (data==null) return false;
			StringReader reader = new StringReader(data);
			cfg.parseFromReader(reader);
			reader.close();
		}catch (Exception x){
			Errors.showError(1000, "ProxyDevice:refreshNodes", this);
			return false;
		}
		try{
			if (cfg.getTagName().equals("s:Envelope")){
				cfg = (XMLElement)cfg.getChildren().elementAt(0);
				cfg = (XMLElement)cfg.getChildren().elementAt(0);
			}
			if(!cfg.getTagName().equals("nodes"))
				return false;
			
			Vector configNodes = cfg.getChildren();
			
			for (int i = 0; i < configNodes.size(); i++){
				XMLElement node = (XMLElement)configNodes.elementAt(i);
				String type = null;
				if(node.getTagName().equals("root")) networkName=node.getContents();
				else if(node.getTagName().equals("node")){
					UDNode n=new UDNode(node,this);
					UDNode nm=null;
					if ((nm=nodes.get(n.address))!=null) nm.name=n.name;
					else {
						nodes.put(n.address, n);
						n.uuid = uuid;
						type = node.getProperty("flag");
						if (type!=null)
							n.setNodeFlag((char)Integer.parseInt(type),this);
					}
					
				}
				else if(node.getTagName().equals("group")){
					UDGroup g=new UDGroup(node,this);
					type = node.getProperty("flag");
					if (type!=null)
						g.setNodeFlag((char)Integer.parseInt(type),this);
					UDControlPoint.addGroup(g,this);
				}
			}
			
			return true;
		} catch (Exception e){
			e.printStackTrace(); return false;
		}
	
	}

	/**
	 * Turns each control element from getConfiguration into a UDControl keyed by its name. Errors
	 * are printed and shown as error 1000.
	 */
	private boolean processConfig(){
		try {
			if(!getConfiguration()) return false;
			for (short i = 0; i < configControls.size(); i++){
				XMLElement c = (XMLElement)configControls.elementAt(i);
				UDControl control = new UDControl(c);
				controls.put(control.name,control);
			}
			return true;
		} catch (Exception e){
			e.printStackTrace();
			Errors.showError(1000, "ProxyDevice:processConfig", this);
			return false;
		}
	}
	
	private void setProductId(int id){ productInfo.setProductId(id); }
	
	public int getProductId(){ 
		return productInfo.getProductId();
	}
	public String getProductDescription(){ 
		return productInfo.getDesc();
	}

	public boolean isIsy99(){ return productInfo.isISY99(); }
	public boolean isIsy26(){ return productInfo.isISY26(); }

	
	/**
	 * Copies the listed child tags into the matching fields; other tags are ignored.
	 */
	private void processDeviceSpecs(XMLElement x){
		Vector children = x.getChildren();
		Enumeration<?> c = children.elements();
		while(c.hasMoreElements()){
			XMLElement e = (XMLElement)c.nextElement();
			if(e.getTagName().equals("make")) make=e.getContents();
			else if(e.getTagName().equals("model")) model=e.getContents();
			else if(e.getTagName().equals("icon")) icon=e.getContents();
			else if(e.getTagName().equals("archive")) archivePath=e.getContents();
			else if(e.getTagName().equals("manfacturerURL")) manufacturerURL=e.getContents();
		}
	}
	
	
	/**
	 * Gets the configuration text through getISYConfig. It unwraps a SOAP envelope by two levels
	 * and a udml root by one more, then reads each child tag into a field. The triggers and d2d
	 * tags both set the same flag. The product id and the upnpSecurity level are parsed as decimal
	 * numbers. security counts as enabled only when it reads SSL.
	 */
	private boolean getConfiguration(){
		XMLElement cfg = new XMLElement();
		try{
			String data = getISYConfig();
			if (data==null) return false;
			StringReader reader = new StringReader(data);
			cfg.parseFromReader(reader);
			reader.close();
		}catch (Exception x){
			x.printStackTrace();
			Errors.showError(1025, "ProxyDevice:getConfiguration", this);
			return false;
		}
		if (cfg.getTagName().equals("s:Envelope")){
			cfg = (XMLElement)cfg.getChildren().elementAt(0);
			cfg = (XMLElement)cfg.getChildren().elementAt(0);
		}
		
		if (cfg.getTagName().equals("udml")) cfg = (XMLElement)cfg.getChildren().elementAt(0);

		Vector cfe = cfg.getChildren();
		
		int i = 0;

		for (i = 0; i < cfe.size(); i++){
			XMLElement e = (XMLElement)cfe.elementAt(i);
			if(e.getTagName().equals("deviceSpecs")) processDeviceSpecs(e);
			else if(e.getTagName().equals("app")) app=e.getContents();
			else if(e.getTagName().equals("app_version")) app_version=e.getContents();
			else if(e.getTagName().equals("platform")) platform=e.getContents();
			else if(e.getTagName().equals("queryOnInit")) queryOnInit=e.getContents().equals("true");
			else if(e.getTagName().equals("product")) { 
				Vector<XMLElement> ces = e.getChildren();
				for (XMLElement ce: ces){
					if (ce.getTagName().equals("id")) setProductId(new Integer(ce.getContents()));
				}
			}
			else if(e.getTagName().equals("triggers")||e.getTagName().equals("d2d"))
				productInfo.setD2dEnabled(e.getContents().equals("true"));
			else if(e.getTagName().equals("features")) productInfo.processFeatures(e);
			else if(e.getTagName().equals("upnpSecurity")) securityLevel = new Integer(e.getContents()).shortValue();
			else if(e.getTagName().equals("security")) isSecurityEnabled = e.getContents().equals("SSL");
			else if(e.getTagName().equals("isDefaultCert")) isDefaultCert = e.getContents().equals("true");
			else if(e.getTagName().equals("internetAccessURL")) externalURL=e.getContents();
			else if(e.getTagName().equals("controls")) configControls = e.getChildren();
		}
		is27Compliant = (app_version!=null && UDAutoUpdate.compareVersionNums(app_version, "2.6.5")>=0);
		return true;
	}
	
	/**
	 * Looks up by node address, the same key refreshNodes uses.
	 */
	public UDNode getNode(String id){
		return nodes.get(id);
	}
	
	public String toString(){
		return uuid;
	}

	/**
	 * The order matters. unsubscribeFromEvents returns early when offline, so it and the key
	 * expiry run before offLine clears isOnline.
	 */
	public void Stop(){
		setDebugLevel(0);
		unsubscribeFromEvents();
		expireSessionKeys();
		offLine();
	}
	
	/**
	 * Drops the event thread, authentication and subscription id but leaves isOnline unchanged, so
	 * the device can be reconnected without rediscovery.
	 */
	public void lostSession(){
		if (et!=null) et.interrupt();
		et=null;
		isAuthenticated=false;
		sid=null;
		System.gc();
	}
	
	/**
	 * Also zeroes lastAlive.
	 */
	protected synchronized void offLine() {
		if (et!=null) et.interrupt();
		et = null;
		isOnline=false;
		isAuthenticated=false;
		lastAlive = 0;
		System.gc();
	}
	
	protected void onLine(){
		isOnline=true;
	}
	
	/**
	 * reuseSocket true makes the handler non-LAN, so events come back on the subscribe request's
	 * socket. An existing subscription is cancelled first. The loop yields until run has marked
	 * the thread initialized, because UPnPSubscribe refuses an uninitialized LAN listener. On
	 * failure the reference is dropped.
	 */
	public void subscribeToEvents(boolean reuseSocket){
		if (!isOnline) return;
		if(et!=null){
			unsubscribeFromEvents();
			et=null;
		}
		et = new EventsHandler(this,!reuseSocket);
		et. start();
		while(!et.initialized) 
			Thread.yield();
		if (!et.UPnPSubscribe()) {
			et=null;
		}
	}
	
	/**
	 * Does nothing unless online, subscribed, and the thread has started its loop.
	 */
	public void unsubscribeFromEvents(){
		if (!isOnline) return;
		if (sid==null || et==null) return;
		if (!et.initialized) return;
		et.UPnPUnsubscribe();
		et = null;
	}
	
	@SuppressWarnings("unchecked")
	private static boolean processDescriptionElement(Vector children, String url, UDProxyDevice dev){

		Vector serviceList = null;
		XMLElement e = null;
		String p_url=null;
		short i= 0;
		for (i = 0; i < children.size(); i++){
			e = (XMLElement)children.elementAt(i);
			if (e.getTagName().equalsIgnoreCase("deviceType")) dev.dtype = e.getContents();
			else if (e.getTagName().equalsIgnoreCase("friendlyName")) dev.friendlyName = e.getContents();
			else if (e.getTagName().equalsIgnoreCase("UDN"))  dev.uuid = e.getContents();
			else if (e.getTagName().equalsIgnoreCase("presentationURL")) p_url = e.getContents();
			else if (e.getTagName().equalsIgnoreCase("serviceList")) serviceList = e.getChildren();
			else if (e.getTagName().equalsIgnoreCase(Constants.UD_CONFIG_URL_TAG)) dev.config_url= e.getContents();
			else if (e.getTagName().equalsIgnoreCase("deviceList")) {
				Vector devices = e.getChildren();
				for (int j =0;j<devices.size(); j++){ 
					UDProxyDevice edev = new UDProxyDevice(dev.deviceListener);
					edev._url_base = dev._url_base;
					edev._host_address = dev._host_address;
					XMLElement x = (XMLElement)devices.get(j);
					processDescriptionElement(x.getChildren(), url, edev);
					UDControlPoint.getInstance().addDevice(edev);
				}	
			}
		}
		e = (XMLElement)serviceList.elementAt(0);
		children = e.getChildren();
		String c_url=null;
		String e_url=null;
		for (i = 0; i < children.size(); i++){
			e = (XMLElement)children.elementAt(i);
			if (e.getTagName().equalsIgnoreCase("serviceType")) dev.stype = e.getContents();
			else if (e.getTagName().equalsIgnoreCase("serviceId"))  dev.sid = e.getContents();
			else if (e.getTagName().equalsIgnoreCase("controlURL")) c_url = e.getContents();
			else if (e.getTagName().equalsIgnoreCase("eventSubURL")) e_url = e.getContents();
			else if (e.getTagName().equals("SCPDURL")) dev.SCPDURL = e.getContents();
		}
		try {			
            boolean isSSL = dev._url_base.getProtocol().equalsIgnoreCase("https");

			
			// A URL containing neither http: nor https: is relative and is joined to the base's
			// path. When the base ends with a slash, one leading slash is dropped. For example,
			// base path /desc/ and /services/ctl give /desc/services/ctl. An absolute URL keeps
			// its own host, which is resolved separately.
			if ( (c_url.indexOf("http:") < 0 && c_url.indexOf("https:") < 0) ){
				if (dev.ubase_ends_with_slash && c_url.charAt(0) == '/'){
					if (c_url.length() > 1) c_url = c_url.substring(1);
				}
				c_url = dev._url_base.getFile()+c_url;
				dev.control_url = new URL(dev._url_base.getProtocol(),
										dev._url_base.getHost(),
										UDHTTPUtil.getPort(isSSL,dev._url_base.getPort()),c_url);
				dev.control_host_address = dev._host_address;
			} else {
				dev.control_url = new URL(c_url);
				dev.control_host_address = new InetSocketAddress(InetAddress.getByName(dev.control_url.getHost()),dev.control_url.getPort());
			}
			if ( (e_url.indexOf("http:") < 0 && e_url.indexOf("https:") < 0) ){
				if (dev.ubase_ends_with_slash && e_url.charAt(0) == '/'){
					if (e_url.length() > 1) e_url = e_url.substring(1);
				}
				e_url = dev._url_base.getFile()+e_url;
				dev.eventing_url = new URL(dev._url_base.getProtocol(),
										dev._url_base.getHost(),
										UDHTTPUtil.getPort(isSSL,dev._url_base.getPort()),e_url);
				dev.eventing_host_address = dev._host_address;
			} else {
				dev.eventing_url = new URL(e_url);
				dev.eventing_host_address = new InetSocketAddress(InetAddress.getByName(dev.eventing_url.getHost()),dev.eventing_url.getPort());
			}
			
			if ( (p_url.indexOf("http:") < 0 && p_url.indexOf("https:") < 0) ){
				if (dev.ubase_ends_with_slash && p_url.charAt(0) == '/'){
					if (p_url.length() > 1) p_url = p_url.substring(1);
				}
				p_url = dev._url_base.getFile()+p_url;
				int port = UDHTTPUtil.getPort(isSSL,dev._url_base.getPort());
				port = (port==443||port==80)?-1:port;
				dev.presentation_url = new URL(dev._url_base.getProtocol(),dev._url_base.getHost(),
												dev._url_base.getPort() == -1 ? -1 : port, p_url)
												.toExternalForm();
			} else {
				URL p = new URL( p_url);
				dev.presentation_url = new URL(p.getProtocol(),p.getHost(),
												UDHTTPUtil.getPort(p.getProtocol().equalsIgnoreCase("https"),p.getPort()), 
												p.getFile())
												.toExternalForm();
			}
			
			
		} catch(Exception x){
			x.printStackTrace();
			Errors.showError(1000, "ProxyDevice:processDescriptionElement", dev);
		}
		// Taken after the try block, so it reflects whatever control_url the parsing managed to
		// set.
		dev.fullyQualifiedControlURL = dev.control_url.toString();

 		return true;
	}
	
	/**
	 * Static, so it is shared by every instance.
	 */
	private static boolean is_processing_desc = false;
	
	/**
	 * The class lock means only one thread runs this at a time. A call made while the flag is set
	 * can therefore only come from the same thread, and it returns true without fetching anything.
	 * The document's second root child is read as the URL base and its third child as the device
	 * element, by position.
	 */
	public synchronized static boolean processDescriptionURL(String url, UDProxyDevice dev, boolean show_error){
		if (is_processing_desc) return true;
		is_processing_desc = true;
		boolean rc = false;
		dev.descriptionURL = url;


		try {
			XMLElement cfg = new XMLElement();
			AbstractHTTPRequest req = AbstractHTTPRequest.create(url,null);
			
			String data= req.get();

			StringReader reader = new StringReader(data);
			cfg.parseFromReader(reader);
			reader.close();
			
			String ubase = ((XMLElement)cfg.getChildren().elementAt(1)).getContents();
			dev.ubase_ends_with_slash = ubase.endsWith("/");

			dev._url_base = new URL(ubase);
			boolean isSSL = dev.useSSL = req.isSSL();
			// When the URL base names a host other than the one contacted, the base is rebuilt
			// with the contacted scheme, host and port, keeping its path, so later requests go to
			// the reachable address.
			if ( !dev._url_base.getHost().equals(req.getHost()) ){
				dev._url_base = new URL(req.isSSL() ? "https" : "http",req.getHost(),
						UDHTTPUtil.getPort(req.isSSL(),req.getPort())
									, dev._url_base.getPath());
			}
			isSSL = dev._url_base.getProtocol().equalsIgnoreCase("https");

			dev._host_address = new InetSocketAddress(InetAddress.getByName(dev._url_base.getHost()),
									UDHTTPUtil.getPort(isSSL,dev._url_base.getPort()));

			Vector children = ((XMLElement)cfg.getChildren().elementAt(2)).getChildren();
			processDescriptionElement(children, url, dev);
			rc = true;
		} catch (Exception e){
			// Errors are shown only when show_error is set: 1301 for a socket timeout and 1000
			// otherwise.
			if (show_error)
				if (e instanceof SocketTimeoutException)
					Errors.showError(1301,url,dev);
				else
					Errors.showError(1000,url,dev);
			rc = false;
		}	
		is_processing_desc = false;
		
		return rc;
	}
	
	public static boolean processDescriptionURL(String url, UDProxyDevice dev){
		return processDescriptionURL(url,dev,true);
	}
	
	/**
	 * Every action goes to the control host, at the control URL's path, with the stored
	 * credentials. keep_alive leaves the connection open so callers can stream data on it
	 * afterwards, and longTimeout switches to the longer socket timeout. Any exception is turned
	 * into a response built with status -1, so this does not return null because of an exception.
	 */
	private UDHTTPResponse submitSOAPRequest(String soapAction, StringBuffer body, short signatureType, boolean encrypt, boolean keep_alive, boolean longTimeout){
		UDHTTPResponse resp = null;
		try {	        
             	UDSOAPRequest req = UDSOAPRequest.create(this.useSSL,this.control_host_address,"POST",this.control_url.getFile(),this.httpCredentials,this);
             	if (longTimeout) req.setSocketTimeoutMillis(Constants.UPNP_SOAP_ACTION_LONG_TIMEOUT);
             	resp = req.submit(body,soapAction, signatureType, encrypt, keep_alive);
		}
		catch(Exception e){
			resp = new UDHTTPResponse(-1,this);
		}
		
		return resp;
	}
	
	private UDHTTPResponse submitSOAPRequest(String soapAction, StringBuffer body, short signatureType, boolean encrypt, boolean keep_alive){
		return submitSOAPRequest(soapAction, body, signatureType, encrypt, keep_alive,false);
	}
	
	/**
	 * Public form with HMAC signing, no encryption and no keep-alive; only the success flag is
	 * returned.
	 */
	public boolean submitSOAPRequest(String soapAction, StringBuffer body){
		UDHTTPResponse resp = submitSOAPRequest(soapAction, body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false,false);
		return resp!=null?resp.opStat:false;
	}
	
	public boolean submitUDMLRequest(String control,String action, String node, char flag){
		
		StringBuffer soapBody = new StringBuffer("<control>");
		soapBody.append(control);
		soapBody.append("</control>");
		soapBody.append("<action>");
		if (action!=null)
			soapBody.append(action);
		soapBody.append("</action>");
		
		if (node != null ){
			soapBody.append("<flag>");
			soapBody.append(new Integer(flag));
			soapBody.append("</flag>");
			soapBody.append("<node>");
			soapBody.append(node);
			soapBody.append("</node>");
		}
		
		try {
		UDHTTPResponse resp = submitSOAPRequest("UDIService", soapBody, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
		return resp.opStat;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean submitRequest(String control,String action, String node){
		return submitUDMLRequest(control, action,node,'\ufffb');
	}
	
	public boolean submitGroupRequest(String control,String action, String node){
		return submitUDMLRequest(control, action,node,Constants.NODE_IS_A_GROUP);
	}
	
	/**
	 * The body is null when no path is given. keep_alive is true, so the returned response still
	 * holds the socket and streams that UDUpdater.doUpdate then writes content_len bytes to.
	 */
	public IUpdaterResponse requestProgramUpdate(String path, int content_len, char flag) {
		
		UDHTTPResponse resp = null;
		
		StringBuffer body=null;
		if (path !=null) {
			body =new StringBuffer("<name>");
			body.append(path);
			body.append("</name>");
			body.append("<ContentLength>");
			body.append(content_len);
			body.append("</ContentLength>");
			body.append("<flag>");
			body.append(new Integer(flag));
			body.append("</flag>");
		}
		resp = submitSOAPRequest("FU", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false,true);
		return resp;
	}
	
	public IUpdaterResponse requestProgramUpdate(String path, int content_len) {
		return requestProgramUpdate(path, content_len, (char)0);
	}
	
	/**
	 * The name and type elements are sent only when they are not null; the flag is always sent as
	 * a decimal number.
	 */
	public boolean addNode(String newAddress, String newName, String type, char flag){
		StringBuffer body = new StringBuffer("<id>");
		body.append(newAddress);
		body.append("</id>");
		if (newName != null){
			body.append("<name>");
			body.append(newName);
			body.append("</name>");
		}
		if (type != null){
			body.append("<ntype>");
			body.append(type);
			body.append("</ntype>");
		}
		body.append("<flag>");
		body.append(new Integer(flag));
		body.append("</flag>");

		try {
		UDHTTPResponse resp = submitSOAPRequest("AddNode", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
		return resp.opStat;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean removeNode(String address){
		StringBuffer body = new StringBuffer("<id>");
		body.append(address);
		body.append("</id>");
		try {
		UDHTTPResponse resp = submitSOAPRequest("RemoveNode", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
		return resp.opStat;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean renameNode(String address, String newName){
		StringBuffer body = new StringBuffer("<id>");
		body.append(address);
		body.append("</id><name>");		
		body.append(newName);
		body.append("</name>");
		try {
			UDHTTPResponse resp = submitSOAPRequest("RenameNode", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean addGroup(String address, String name, char flag){
		StringBuffer body = new StringBuffer("<id>");
		body.append(address);
		body.append("</id><name>");
		body.append(name);
		body.append("</name>");
		body.append("<flag>");
		body.append(new Integer(flag));
		body.append("</flag>");
		try {
		UDHTTPResponse resp = submitSOAPRequest("AddGroup", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
		return resp.opStat; 
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean removeGroup(String id){
		StringBuffer body = new StringBuffer("<id>");
		body.append(id);
		body.append("</id>");	
		try {
		UDHTTPResponse resp = submitSOAPRequest("RemoveGroup", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
		return resp.opStat;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean renameGroup(String address, String newName){
		StringBuffer body = new StringBuffer("<id>");
		body.append(address);
		body.append("</id><name>");		
		body.append(newName);
		body.append("</name>");
		try {
			UDHTTPResponse resp = submitSOAPRequest("RenameGroup", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean moveNode(String id, String gid, char flag){
		StringBuffer body = new StringBuffer("<id>");
		body.append(id);
		body.append("</id><name>");		
		body.append(gid);
		body.append("</name>");
		body.append("<flag>");
		body.append(new Integer(flag));
		body.append("</flag>");
		try {
			UDHTTPResponse resp = submitSOAPRequest("MoveNode", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean removeFromGroup(String id, String gid){
		StringBuffer body = new StringBuffer("<id>");
		body.append(id);
		body.append("</id><name>");		
		body.append(gid);
		body.append("</name>");
		try {
			UDHTTPResponse resp = submitSOAPRequest("RemoveFromGroup", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean renameNetwork(String name){
		StringBuffer body = new StringBuffer("<name>");
		body.append(name);
		body.append("</name>");
		
		try {
		UDHTTPResponse resp = submitSOAPRequest("RenameNetwork", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
		return resp.opStat; 
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean queryAll(String address,boolean isGroup){
		StringBuffer body = new StringBuffer("<id>");
		body.append(address);
		body.append("</id><flag>");
		body.append(isGroup?new Integer(4):new Integer(65531));
		body.append("</flag>");

		try {
		UDHTTPResponse resp = submitSOAPRequest("QueryAll", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
		return resp.opStat; 
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * With a null type the action is sent without a body.
	 */
	public boolean discoverNodes(String type){
		try {
			StringBuffer body = null;
			if (type != null){
				body = new StringBuffer("<ntype>");
				body.append(type);
				body.append("</ntype>");
			}
			UDHTTPResponse resp = submitSOAPRequest("DiscoverNodes", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat; 
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean cancelNodesDiscovery(char action){
		StringBuffer body = new StringBuffer("<flag>");
		body.append(new Integer(action));
		body.append("</flag>");
		try {
			UDHTTPResponse resp = submitSOAPRequest("CancelNodesDiscovery", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat; 
			} catch (Exception e) {
				return false;
			}
	}
	
	/**
	 * On success the response body is returned cast to a byte array; any failure gives null.
	 */
	public byte[] getSystemConfigurationFile (String name){
		StringBuffer body = new StringBuffer("<name>");
		body.append(name);
		body.append("</name>");
		
		try {
			UDHTTPResponse resp = submitSOAPRequest("GetSysConf", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			if (!resp.opStat) return null;
			return (byte[])resp.getBody();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Works in two steps. The FU request announces the name and byte length and keeps its socket
	 * open, then doUpdate streams the bytes on it. The length is taken from the same getBytes
	 * result that is sent, so the announced size matches.
	 */
	public boolean saveSystemConfigurationFile (String name, String content, char flag) {
		
		byte []image = content.getBytes();
		
        try {
    		IUpdaterResponse resp = requestProgramUpdate(name, image.length, flag);
    		if (!resp.hasSucceeded()) return false;
    		return UDUpdater.doUpdate(resp.getSocket(),resp.getInputStream(),resp.getOutputStream(),image,null);
        } catch(Exception e){
        	return false;
        }
	}
	
	public boolean saveSystemConfigurationFile (String name, String content) {
		return saveSystemConfigurationFile(name, content, (char)0);
	}

	public String getSystemConfiguration (){
		try {
			UDHTTPResponse resp = submitSOAPRequest("GetSysConfFiles", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			if (!resp.opStat) return null;
			return resp.body;
		} catch (Exception e) {
			return null;
		}
	}
	
	public boolean internetAccess(char flag) {
		StringBuffer body = new StringBuffer("<flag>");
		body.append(new Integer(flag));
		body.append("</flag>");
		
		try {
			UDHTTPResponse resp = submitSOAPRequest("InternetAccess", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean SetDeviceLinkingMode(char flag){
		StringBuffer body = new StringBuffer("<flag>");
		body.append(new Integer(flag));
		body.append("</flag>");
		
		try {
			UDHTTPResponse resp = submitSOAPRequest("SetDeviceLinkMode", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	public SystemStatus getSystemStatus(){
		try {
			UDHTTPResponse resp = submitSOAPRequest("GetSystemStatus", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			if (!resp.opStat) return null;
			return (new SystemStatus(resp.body));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Latitude and longitude are written with Double.toString and the DST flag as true or false.
	 */
	public boolean setSystemDateTime(DateTime dt){
		StringBuffer body = new StringBuffer("<NTP>");
			body.append(dt.ntp);
			body.append("</NTP>");
			body.append("<TMZOffset>");
			body.append(dt.tmzOffset);
			body.append("</TMZOffset>");
			body.append("<DST>");
			body.append(dt.isDST?"true":"false");
			body.append("</DST>");
			body.append("<Lat>");
			body.append(Double.toString(dt.latitude));
			body.append("</Lat>");
			body.append("<Long>");
			body.append(Double.toString(dt.longitude));
			body.append("</Long>");
		try {
			UDHTTPResponse resp = submitSOAPRequest("SetSystemTime", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Cached across calls. Later calls update the same object, so callers that kept an earlier
	 * result see the new values too.
	 */
	private DateTime dt = null;
	public DateTime getSystemDateTime(){
			UDHTTPResponse resp = submitSOAPRequest("GetSystemTime", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			if (resp==null) return null;
			if (!resp.opStat) return null;
			if (dt==null)
				dt = new DateTime(resp.body);
			else dt.update(resp.body);
			return dt;
	}

	/**
	 * Devices below 2.6.5 get the older GetNotConf action instead.
	 */
	public SystemOptions getSystemOptions(){
		UDHTTPResponse resp = submitSOAPRequest(is27Compliant?"GetSystemOptions":"GetNotConf", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
		if (resp==null || !resp.opStat) return null;
		return new SystemOptions(resp.body);	
	}
	
	public boolean setSystemOptions(SystemOptions conf){
		try {
			UDHTTPResponse resp = submitSOAPRequest(is27Compliant()?"SetSystemOptions":"SetNotConf",conf.toDIML(), UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e){
			return false;
		}
	}
	
	/**
	 * Devices below 2.6.5 get null here without any request; setSMTPConfig treats them as nothing
	 * to do and returns true, and sendTestEmail returns false.
	 */
	public SMTPConfig getSMTPConfig(){
		if (!is27Compliant) return null;
		UDHTTPResponse resp = submitSOAPRequest("GetSMTPConfig", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
		if (resp==null || !resp.opStat) return null;
		return new SMTPConfig(resp.body);	
	}
	
	public boolean setSMTPConfig(SMTPConfig conf){
		if (!is27Compliant) return true;
		try {
			UDHTTPResponse resp = submitSOAPRequest("SetSMTPConfig",conf.toDIML(), UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e){
			return false;
		}	
	}
	
	public boolean sendTestEmail(){
		if (!is27Compliant) return false;
		try {
			UDHTTPResponse resp = submitSOAPRequest("SendTestEmail", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e){
			return false;
		}	
	}
	
	/**
	 * Older devices get SetNotConf with the same body.
	 */
	public boolean setNTP(SystemOptions conf){
		try {
			UDHTTPResponse resp = submitSOAPRequest(is27Compliant()?"SetNTPOptions":"SetNotConf",conf.toDIML(), UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e){
			return false;
		}
	}

	public boolean resetAllNotifications(){
		try {
			UDHTTPResponse resp = submitSOAPRequest("ResetNot", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e){
			return false;
		}
	}


	
	/**
	 * Returns whether the count could be read; the count itself is stored for getNumNotifications.
	 * The body must start with the open tag. For example, <NumPendingNot>3</NumPendingNot> gives a
	 * start of 15 and an end of 16, so 3 is parsed.
	 */
	public boolean getNumPendingNotifications(){

			UDHTTPResponse resp = submitSOAPRequest("GetNumPendNot", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			int sindex,eindex;
					
			if (resp==null || !resp.opStat) return false;
				
			String stag = "<NumPendingNot>";
			String etag = "</NumPendingNot>";
			
			sindex = resp.body.indexOf(stag);
			if (sindex!=0) return false;
			sindex += stag.length();
			
        	eindex = resp.body.indexOf(etag);
        	if (eindex<=sindex) return false;
			
			try {
				numPendingNotifications = Integer.parseInt(resp.body.substring(sindex, eindex));
			} catch (Exception e){
				return false;
			}

		return true;
	}
	
	
	public String getLog(){
		try {
			UDHTTPResponse resp = submitSOAPRequest("GetReport", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);

			if (resp==null) return null;
			if (!resp.opStat) return null;
			return resp.body;
		} catch (Exception e ){
			return null;
		}
	}
	
	public boolean resetLog(){
		try {
			UDHTTPResponse resp = submitSOAPRequest("ResetReport", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e){
			return false;
		}
		
	}
	
	/**
	 * Uses the long timeout. The first key element's text is appended to key, then each d2d block,
	 * tags included, goes to the parser in order. For example,
	 * <key>K</key><d2d>A</d2d><d2d>B</d2d> yields K and then two parse calls. d2d blocks are
	 * scanned only when a key pair was found.
	 */
	public boolean loadTriggers(StringBuffer key, UDXmlParser parser){
		UDHTTPResponse resp = submitSOAPRequest("GetAllD2D", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false,true);
		if (resp==null || !resp.opStat) return false;

		if (resp.body==null)
			return true;
		int ix =0,ix2 = 0;
		
		String keyOpen = "<key>";
		String keyClose = "</key>";
		String d2dOpen = "<d2d>";
		String d2dClose = "</d2d>";
		String xml = resp.body;

	    ix = xml.indexOf(keyOpen, ix2);
	    ix2 = xml.indexOf(keyClose, ix);
        if (ix >= 0 && ix2 >= 0){
        	String keyStr = xml.substring(ix + keyOpen.length(), ix2);
        	key.append(keyStr);
        }
        
		while( ix >= 0 && ix2 >= 0){
			ix = xml.indexOf(d2dOpen, ix2);
			ix2 = xml.indexOf(d2dClose, ix);
			if (ix>=0 && ix2>=0){
				String xmlNext = xml.substring(ix,ix2+d2dClose.length());
				parser.parse(xmlNext);
			}
		}
		return true;
	}
	
	public boolean getAllTriggerStatus(String key, UDXmlParser parser){
		StringBuffer body = new StringBuffer("<key>").append(key).append("</key>");
		UDHTTPResponse resp = submitSOAPRequest("GetAllD2DStatus", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
		
		if (resp==null || !resp.opStat) return false;
		if (resp.body==null) return true;
		
		parser.parse(resp.body);
		
		return true;
	}
	
	/**
	 * Announces id, key and byte length with a kept-alive SetD2D request, then streams the program
	 * bytes on that socket.
	 */
	public boolean saveTrigger(String key, int id, StringBuffer pgm){
		
		byte[] image = pgm.toString().getBytes();
		StringBuffer body = new StringBuffer("<id>").append(id).append("</id>");
		body.append("<key>").append(key).append("</key>");
		body.append("<ContentLength>");
			body.append(image.length);
		body.append("</ContentLength>");
        try {
    		IUpdaterResponse resp = submitSOAPRequest("SetD2D", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, true);
    		if (!resp.hasSucceeded()) return false;
    		return UDUpdater.doUpdate(resp.getSocket(),resp.getInputStream(),resp.getOutputStream(),image,null);
        } catch(Exception e){
        	return false;
        }
		
	}


	/**
	 * The command and the optional extra XML are sent together inside a single cmd element wrapped
	 * in CDATA.
	 */
	public boolean sendD2DCommand(String key, String cmd, int id, String xml){
		StringBuffer body = new StringBuffer("<id>").append(id).append("</id>");
		body.append("<key>").append(key).append("</key>");
		body.append("<CDATA><cmd>");
			body.append(cmd);
			if (xml != null)
				body.append(xml);
		body.append("</cmd></CDATA>");
		
		try {
			UDHTTPResponse resp = submitSOAPRequest("D2DCommand", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e ){
			return false;
		}
	}

	public boolean sendD2DCommand(String key, String cmd, int id){
		return sendD2DCommand(key, cmd, id, null);
	}

	/**
	 * The mask form always sends id 0 and passes the mask as the extra XML.
	 */
	public boolean sendD2DCommand(String key, String cmd, String mask){
		StringBuffer sb = new StringBuffer();
		sb.append("<mask>").append(mask).append("</mask>");
		return sendD2DCommand(key, cmd, 0, sb.toString());
	}
	
	
	/**
	 * Uses the same two-step upload as saveTrigger, announcing only the length.
	 */
	public boolean saveFloorPlan(StringBuffer diml){
		
		byte[] image = diml.toString().getBytes();
		
		StringBuffer body = new StringBuffer("<ContentLength>");
			body.append(image.length);
		body.append("</ContentLength>");
	    try {
			IUpdaterResponse resp = submitSOAPRequest("SaveFLPL", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, true);
			if (!resp.hasSucceeded()) return false;
			return UDUpdater.doUpdate(resp.getSocket(),resp.getInputStream(),resp.getOutputStream(),image,null);
		} catch(Exception e){
			return false;
		}
	}
	
	public Object getFloorPlan(){
		UDHTTPResponse resp = null;
			resp = submitSOAPRequest("GetFLPL", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			if (resp==null) return null;
			if (!resp.opStat) return null;

			return resp.body;

	}

	
	public boolean synchWithNTS(){
		try {
			UDHTTPResponse resp = submitSOAPRequest("SynchWithNTS", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e ){
			return false;
		}
		
	}

	/**
	 * Only needed at security level 3, and sent unsigned. The reply path is root, then its first
	 * child, then that element's first child; that element's first two children are the modulus
	 * and the exponent.
	 */
	public boolean getPublicKeys(){
		if (securityLevel!=UPnPSecurity.SECURITY_LEVEL_3) return true;
		UDHTTPResponse resp = submitSOAPRequest("GetPublicKeys", null, UPnPSecurity.NO_SIGNATURE, false, false);
		if (resp==null) return false;
		if (!resp.opStat) return false;
		XMLElement ev = new XMLElement();
		StringReader reader = new StringReader(resp.body);
		try{
			ev.parseFromReader(reader);
			XMLElement pub = (XMLElement)ev.getChildren().elementAt(0);
			pub = (XMLElement)pub.getChildren().elementAt(0);
			String modulus = ((XMLElement)pub.getChildren().elementAt(0)).getContents();
			String exponent = ((XMLElement)pub.getChildren().elementAt(1)).getContents();
			if (!upnpSecurity.setDevicePublicKey(modulus, exponent)) return false;
		} catch(Exception e){
			Errors.showError(1025, "ProxyDevice:getPublicKeys", this);
			return false;
		}
		return resp.opStat;
	}
	/**
	 * Always succeeds and sends no request.
	 */
	public boolean getAlgorithmsAndProtocols(){return true;}
	
	/**
	 * Skipped when there is no security, and sent unsigned. The root element's text and the full
	 * control URL are passed to setFreshness.
	 */
	public boolean getLifetimeSequenceBase(){
		if (securityLevel==UPnPSecurity.NO_SECURITY) return true;
		UDHTTPResponse resp = submitSOAPRequest("GetLifetimeSequenceBase", null, UPnPSecurity.NO_SIGNATURE, false, false);
		if (resp==null) return false;
		if (!resp.opStat) return false;
		XMLElement ev = new XMLElement();
		StringReader reader = new StringReader(resp.body);
		try{
			ev.parseFromReader(reader);
			upnpSecurity.setFreshness(ev.getContents(),fullyQualifiedControlURL);
		} catch(Exception e){
			Errors.showError(1000, "ProxyDevice:lifetimeSeq", this);
			return false;
		}
		return resp.opStat;
	}


	/**
	 * Builds a new session in UPnPSecurity and sends its body signed with the public key. The
	 * reply's first two children are the device key id and the sequence base, and both are stored
	 * in the session.
	 */
	public boolean setSessionKeys(){
		if (securityLevel==UPnPSecurity.NO_SECURITY) return true;
		if (upnpSecurity==null) return false;
		if (!upnpSecurity.createSecuritySession(securityLevel)) return false;
		StringBuffer securitySessionBody = upnpSecurity.getSecuritySessionBody(securityLevel);
		if (securitySessionBody==null) return false;
		UDHTTPResponse resp = submitSOAPRequest("SetSessionKeys",securitySessionBody,UPnPSecurity.SIGN_WITH_PUBLIC_KEY,false,false);
		
		if (resp==null) return false;
		if (!resp.opStat){
			// on status 801 drop the current event subscription
			if (resp.status == 801){
				unsubscribeFromEvents();
			}
			return false;
		}
		XMLElement ev = new XMLElement();
		StringReader reader = new StringReader(resp.body);
		try{
			ev.parseFromReader(reader);
			String devKeyId = ((XMLElement)ev.getChildren().elementAt(0)).getContents();
			String devSQB = ((XMLElement)ev.getChildren().elementAt(1)).getContents();
			upnpSecurity.updateSession(devSQB, devKeyId);
		} catch(Exception e){
			Errors.showError(1000, null, this);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Skipped when there is no security or the session has already expired. The local session is
	 * marked expired only after the device accepts.
	 */
	public boolean expireSessionKeys(){
		if (securityLevel==UPnPSecurity.NO_SECURITY) return true;
		if (upnpSecurity.isExpired) return true;
		StringBuffer body = new StringBuffer("<DeviceKeyID>");
		body.append(upnpSecurity.devSessionId);
		body.append("</DeviceKeyID>");
		UDHTTPResponse resp = null;
		try{
			resp = submitSOAPRequest("ExpireSessionKeys",body,UPnPSecurity.SIGN_WITH_HMAC_KEY,false,false);
			if (resp==null || !resp.opStat) return false;
			return upnpSecurity.expire();
		} catch (Exception e){
			return false;
		}
	}

	/**
	 * The request is sent encrypted. The device is marked unauthenticated and offline whether or
	 * not it accepted, while isResetting records whether it did.
	 */
	public boolean reboot(String code){
		StringBuffer body = null;
		if (code!=null) {
			body = new StringBuffer("<code>");
			body.append(code);
			body.append("</code>");
		}
		isResetting = submitSOAPRequest("Reboot", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, true, false).opStat;
		isAuthenticated = false;
		isOnline = false;
		return isResetting;
	}
	
	
	/**
	 * The header is stored before the request because submitSOAPRequest sends the stored
	 * credentials. User name and password are XML-encoded and the request is sent encrypted.
	 */
	public boolean authenticate(String userid, String pwd) {
		
		httpCredentials = UDHTTPUtil.getAuthenticationHeader(userid, pwd);
		StringBuffer body = new StringBuffer("<name>");
		body.append(UDXmlParser.encode(userid));
		body.append("</name><id>");
		body.append(UDXmlParser.encode(pwd));
		body.append("</id>");

		try {
			UDHTTPResponse res = submitSOAPRequest("Authenticate", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, true, false);
			if (res==null || !res.opStat) {
				httpCredentials = null;
				return false;
			}
		} catch (Exception e){
			return false;
		}
		return true;
	}
	
	public boolean setUserCredentials(String userid, String pwd) {

		StringBuffer body = new StringBuffer("<name>");
		body.append(UDXmlParser.encode(userid));
		body.append("</name><id>");
		body.append(UDXmlParser.encode(pwd));
		body.append("</id>");
		try {
			return submitSOAPRequest("SetUserCredentials", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, true, false).opStat;
		} catch (Exception e){
			return false;
		}
	}

	
	/**
	 * Null parts become empty elements. The flag is sent as a decimal number and specs go inside
	 * CDATA.
	 */
	public Object sendDeviceSpecific(String command, String node, String option, char flag, StringBuffer specs){
		UDHTTPResponse resp = null;
		StringBuffer body = new StringBuffer("<command>");
		if (command!=null) body.append(command);
		body.append("</command><node>");
		if (node!=null) body.append(node);
		body.append("</node><option>");
		if (option!=null) body.append(option);
		body.append("</option><flag>");
		body.append(new Integer(flag));
		body.append("</flag>");
		body.append("<CDATA>");
		if (specs!=null) body.append(specs);
		body.append("</CDATA>");
		
		resp = submitSOAPRequest("DeviceSpecific", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);

		if (resp==null) return null;
		if (!resp.opStat) return null;
		return resp.body;
	}
	
	/**
	 * Uses the long socket timeout.
	 */
	public boolean clearConfiguration(){
		return submitSOAPRequest("ClearConfiguration", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false, true).opStat;
	}
	
	public boolean restoreDevicesFromNodes(char flag){
		StringBuffer body = new StringBuffer("<flag>");
		body.append(new Integer(flag));
		body.append("</flag>");
		
		return submitSOAPRequest("RestoreDevicesFromNodes", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false).opStat;
	}

	/**
	 * Always sends flag 0.
	 */
	public boolean restoreDeviceFromNode(String id){
		StringBuffer body = new StringBuffer("<id>");
		body.append(id);
		body.append("</id><flag>0</flag>");

		return submitSOAPRequest("RestoreDeviceFromNode", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false).opStat;
	}

	public boolean replaceModem(){	
		return submitSOAPRequest("ReplaceModem", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false).opStat;
	}
	

	public boolean removeModem(){	
		return submitSOAPRequest("RemoveModem", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false).opStat;
	}
	

	public boolean replaceDevice(String oldDevice, String newDevice, String newFirmware){
		StringBuffer body = new StringBuffer("<id>");
		body.append(oldDevice);
		body.append("</id><name>");
		body.append(newDevice);
		body.append("</name>");
		body.append("<command>");
		body.append(newFirmware);
		body.append("</command>");
		return submitSOAPRequest("ReplaceDevice", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false).opStat;
	}
	
	
	 /**
	  * With a null node the body is empty. A reply without a body still counts as success.
	  */
	 public boolean getNodeDeviceProperties(String node, UDXmlParser parser){
		 	StringBuffer body = new StringBuffer();
		 	if (node != null) body.append("<id>").append(node).append("</id>");
			UDHTTPResponse resp = submitSOAPRequest("GetNodeDeviceProps", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			if (resp==null || !resp.opStat) return false;
			if (resp.body==null) return true;
			parser.parse(resp.body);
			return true;
	 }
	 
	 public boolean setNodeDeviceProperties(String xml){
		 	StringBuffer body = new StringBuffer();
			body.append("<CDATA>").append(xml).append("</CDATA>");
		try {
			UDHTTPResponse resp = submitSOAPRequest("SetNodeDeviceProps",body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false);
			return resp.opStat;
		} catch (Exception e){
			return false;
		}	
	 }
	
	
	 /**
	  * The reply body goes to UDNodeProperties after checking only that a reply exists.
	  */
	 public UDNodeProperties getNodeProperties(String node){
			StringBuffer body = new StringBuffer("<id>");
			body.append(node);
			body.append("</id>");
			UDHTTPResponse res = submitSOAPRequest("GetNodeProps",body,UPnPSecurity.SIGN_WITH_HMAC_KEY, false, false); 
			if (res==null) return null; 
			return (new UDNodeProperties(res.body));
	 }
	
	
	 /**
	  * Uses the two-step upload: id and length first, then the bytes on the kept socket.
	  */
	 public boolean saveNodeProperties(String address, StringBuffer diml){
		 
		 	byte[] image = diml.toString().getBytes();
			StringBuffer body = new StringBuffer("<id>");
				body.append(address);
			body.append("</id>");
			body.append("<ContentLength>");
				body.append(image.length);
			body.append("</ContentLength>");
	        try {
	    		IUpdaterResponse resp = submitSOAPRequest("SaveNodeProps", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, true);
	    		if (!resp.hasSucceeded()) return false;
	    		return UDUpdater.doUpdate(resp.getSocket(),resp.getInputStream(),resp.getOutputStream(),image,null);
	        } catch(Exception e){
	        	return false;
	        }	 
	 }

	 public boolean configureSecuritySystem(String name, StringBuffer diml){
		 	byte[] image = diml.toString().getBytes();
			StringBuffer body = new StringBuffer("<id>");
				body.append(name);
			body.append("</id>");
			body.append("<ContentLength>");
				body.append(image.length);
			body.append("</ContentLength>");
	        try {
	    		IUpdaterResponse resp = submitSOAPRequest("ConfigureSecuritySys", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, false, true);
	    		if (!resp.hasSucceeded()) return false;
	    		return UDUpdater.doUpdate(resp.getSocket(),resp.getInputStream(),resp.getOutputStream(),image,null);
	        } catch(Exception e){
	        	return false;
	        }
	 }
	 
	 /**
	  * This and the next two security calls, and both debug-level calls, are sent encrypted. They
	  * return the raw body, or null when there is no reply.
	  */
	 public String getSecuritySystemConfig(String name){
		 	StringBuffer body = new StringBuffer("<id>");
			body.append(name);
			body.append("</id>");
			UDHTTPResponse res = submitSOAPRequest("GetSecuritySysConfig", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, true, false);
			if (res==null) return null;
			return res.body;
	 }

	 public String getSecuritySystemURLs(String name){
		 	StringBuffer body = new StringBuffer("<id>");
			body.append(name);
			body.append("</id>");
			UDHTTPResponse res = submitSOAPRequest("GetSecuritySysURLs", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, true, false);
			if (res==null) return null;
			return res.body;
	 }
	 
	 public boolean processSecurityRequest(String request_type, String security_code){
		 	StringBuffer body = new StringBuffer("<id>");
			body.append(request_type);
			body.append("</id><code>");
			body.append(security_code);
			body.append("</code>");
			UDHTTPResponse res = submitSOAPRequest("SecuritySystemRequest", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, true, false);
			if (res==null) return false;
			return res.opStat;
	 }
	 
	 public String getDebugLevel(){
		 	UDHTTPResponse res = submitSOAPRequest("GetDebugLevel", null, UPnPSecurity.SIGN_WITH_HMAC_KEY, true, false);
			if (res==null) return null;
			return res.body; 
	 }
	 
	 public boolean setDebugLevel(int level){
		 	StringBuffer body = new StringBuffer("<option>");
			body.append(level);
			body.append("</option>");
			UDHTTPResponse res = submitSOAPRequest("SetDebugLevel", body, UPnPSecurity.SIGN_WITH_HMAC_KEY, true, false);
			if (res==null) return false;
			return res.opStat; 
	 }
	 
	/**
	 * Devices at 2.6.5 or later are asked with GetNodesConfig; older ones are read as a fixed file
	 * over plain HTTP from the base host.
	 */
	public String getNodesConfig(){
		if (is27Compliant) {
			UDHTTPResponse resp = submitSOAPRequest("GetNodesConfig",null,UPnPSecurity.SIGN_WITH_HMAC_KEY,false,false);
			if (resp==null || resp.body == null) return null;
			return resp.body;
		} else {
			AbstractHTTPRequest req = AbstractHTTPRequest.create(useSSL,_host_address,"/WEB/NODESCNF.XML",null);
			return req.get();
		}
	}

	/**
	 * First tries the config path from the description, under the base path. Only when that is
	 * missing or returns nothing does it fall back to the GetISYConfig action.
	 */
	public String getISYConfig(){	
		if (config_url!=null){
			AbstractHTTPRequest req = AbstractHTTPRequest.create(useSSL,_host_address,_url_base.getFile() + config_url,null);
			String data = req.get();
			if (data!=null) return data;
		}
		UDHTTPResponse resp = submitSOAPRequest("GetISYConfig",null,UPnPSecurity.SIGN_WITH_HMAC_KEY,false,false);
		if (resp==null || resp.body == null) return null;
		return resp.body;
	}
	

	/**
	 * True only when both online and authenticated.
	 */
	public boolean isCommunicatable(){
		if (isOnline && isAuthenticated) return true;
		return false;
	}
	public boolean isClientAuthenticated(){
		return isAuthenticated;
	}
	public boolean isIrEnabled(){
		return productInfo.isIrEnabled();
	}

	public int getNumNotifications(){ return numPendingNotifications; }
	protected void setNumNotifications(int num){ numPendingNotifications = num; }
	
	
	public boolean isDeviceInDiscoveryMode(){ return isInDiscovery; }
	
	protected void setDeviceInDiscovery(boolean b){ isInDiscovery = b; }
	
	public String getSCPDURL(){ return SCPDURL; }
	public String getArchivePath(){ return archivePath; }
	public boolean isQueryOnInit(){ return queryOnInit; }
	
	public boolean isD2dEnabled(){ return productInfo.isD2dEnabled(); }
	private boolean isInDiscovery=false; 

	private UDControl sysUpdatedControl = null;
	public UDControl getSysUpdateControl(){ return sysUpdatedControl; }

	protected boolean isResetting(){ return isResetting; }
	protected void setResetting(boolean isResetting){ this.isResetting = isResetting; }
	
	/**
	 * Records whether the last reboot request was accepted.
	 */
	private boolean isResetting = false;

	protected long getLastAlive(){ return lastAlive; }
	
	protected void setLastAlive(long lastAlive){  this.lastAlive = lastAlive; }
	
	/**
	 * Milliseconds timestamp of the last sign of life. Every event and init update it, and offLine
	 * zeroes it.
	 */
	private long lastAlive = 0;
	
	protected int getMaxAge(){ return max_age; }
	
	/*
	 * Takes seconds, stores milliseconds, and only ever raises the stored value.
	 */
	protected void setMaxAge(int max_age){  
		// For example, starting from 0 a heartbeat of 120 stores 120000, and a later 60 leaves it
		// at 120000.
		if (this.max_age<max_age*1000) this.max_age = max_age*1000; 
	}
	
	private int max_age = 0;
	
	private String config_url = null;
	
	protected String getDevicetype(){ return dtype; }
	public String getApplication(){ return app; }
	public String getAppVersion(){ return app_version; }
	public String getPlatform(){ return platform; }
	public String getMake(){ return make; }
	public String getModel(){ return model; }
	public String getFriendlyName(){ return friendlyName; }
	protected void setFriendlyName(String name){ friendlyName = name; }
	
	public String getManufacturerURL(){ return manufacturerURL; }
	public String getIcon(){ return icon; }
	public String getServiceType(){ return stype; }
	public String getSubscriptionID(){ return sid; }
	public void clearSubscriptionID(){ sid = null; }
	public String getExternalURL(){ return externalURL; }
	public String getInternalURL(){ return presentation_url; }
	public void setExternalURL(String externalURL){ this.externalURL = externalURL; }
	public boolean isViewable(){ return isViewable; }
	public void setViewable(boolean isViewable){ this.isViewable = isViewable; }
	
	public URL getURLBase(){ return _url_base; }
	public InetSocketAddress getHostAddress() { return _host_address; }
	
	public String getNetworkName() {return networkName; }
	
	public UDAutoUpdate.UDPlatform getAutoUpdateCode(){ return updateCode; }
	public void setAutoUpdateCode(UDAutoUpdate.UDPlatform updateCode){ this.updateCode = updateCode; }
	public boolean isSecurityEnabled(){ return isSecurityEnabled; }
	public boolean isUsingSSL(){ return useSSL; }
	
	/**
	 * Set when the description's URL base text ends with a slash. Relative URLs then drop one
	 * leading slash so joining does not double it.
	 */
	private boolean ubase_ends_with_slash = false;


	public boolean verifyUpdatePackage(InputStream is, long size){
		return productInfo.verifyUpdatePackage(is, size);
	}
	/**
	 * Local access always reports false. If the remote check throws, the stored flag is returned.
	 */
	public boolean isDefaultCert() {
		try {
			if (!isRemotelyAccessed())
				return false;
		} catch (Exception e){}
		return isDefaultCert; 
	}

public boolean is27Compliant (){
	return is27Compliant;
}

/**
 * Remote means the host is not a site-local address such as 10.x, 172.16–31.x or 192.168.x.
 */
public boolean isRemotelyAccessed() { return !_host_address.getAddress().isSiteLocalAddress(); }

public ProductInfo getProductInfo(){ return productInfo; }
}
