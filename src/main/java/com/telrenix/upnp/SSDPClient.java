package com.telrenix.upnp;

import com.telrenix.common.Constants;
import com.telrenix.dev.UDDevice;
import com.telrenix.resources.errormessages.Errors;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This a SSDP client that search and listens for multicast packets
 * 
 * 
 */
public class SSDPClient extends Thread
{
	//http message preamble: start tag and end tag 
	public static String srb = "M-SEARCH * HTTP/1.1\r\nHOST:239.255.255.250:1900\r\nMAN:\"ssdp.discover\"\r\nMX:1\r\nST:";
	/**
	 * The blank line ends the M-SEARCH headers after the ST value.
	 */
	public static String sre = "\r\n\r\n"; 
	
	private Vector<SSDPListener> listeners =  null;
	private MulticastSocket mc = null;
	private DatagramSocket ds = null;
	private String searchUUID = null;
	
	SSDPClient() {
		this.listeners = new Vector<SSDPListener>();
	}
	
	/**
	 *  Search for UD devices
	 *  <p>
	 *  This is a non-UPnP search; each found device is reported
	 *  with uuid:deviceMacAddress 
	 * 
	 * @param uuid not used for the lookup
	 * @return true - if found UD devices
	 * 
	 * @see {@link #UPnPSearch(String)}
	 */
	public boolean search( String uuid) {
		
    	ArrayList<UDDevice> devs = UDDevice.find();   	
    	if(devs == null || devs.size() == 0) {
    		return false;
    	}
    	    	    
    	// Each listener receives every device, so the number of calls is listeners times devices.
    	for(SSDPListener sl: listeners) {
    		   		
	    	for(UDDevice dev : devs) {
	    		// The uuid argument is overwritten here; results are keyed by MAC address.
	    		uuid = "uuid:" + dev.getMacAddressString();
	    		sl.searchResult(true,  uuid,  dev.getDescriptionURL());
	    	}
    	}
    	return true;
	}
	
	/**
	 * Search UPnP devices and services using the SSDP protocol
	 * 
	 * @param uuid search target (ST) of the search
	 * 
	 * @see {@link #search(String)}
	 */
	public void UPnPSearch(String uuid) {
		DatagramPacket dgPacket = null;
		try {
			
			searchUUID = uuid;
			
			for(SSDPListener sl: listeners) {
				sl.setSearching(true);
			}
			
		    String msg = srb + searchUUID + sre;
			dgPacket = new DatagramPacket(msg.getBytes(), msg.length());	
			dgPacket.setAddress(InetAddress.getByName(Constants.UPNP_GROUP_IP));
			dgPacket.setPort(Constants.UPNP_GROUP_PORT);
			
			ds = new DatagramSocket();
			// Replies are read until one second passes with nothing received. The timeout
			// exception then ends the loop through the catch, which closes the socket.
			ds.setSoTimeout(Constants.UPNP_SEARCH_TIMEOUT);
			ds.setReuseAddress(true);
			ds.send(dgPacket);
			
			byte[] buffer = new byte[4096]; //max 4K
			DatagramPacket pk = new DatagramPacket(buffer, buffer.length);
			
			while(!isInterrupted()) {
				ds.receive(pk);
				
				if(pk.getLength() <=0 ) {
					break;
				}
				
				parse_search_result(pk);
			}
			
			ds.close();			
		} catch(Exception e) {
			if (ds != null) ds.close();
		}				
		   
    	// The searching flag is cleared even when sending or receiving fails.
    	for(SSDPListener sl: listeners) {
    		sl.setSearching(false);
    	}		
	}
	
	private void parse_search_result(DatagramPacket pk) {
		// Packets that arrive before a search sets searchUUID are ignored.
		if(searchUUID==null) return;
		
		boolean isUDI = false;
		String descURL = null;
		String ST = null;
		String USN = null;
		
		String data = new String(pk.getData(), pk.getOffset(), pk.getLength());
		StringTokenizer  st = new StringTokenizer(data, "\r\n");
		while(st.hasMoreTokens()) {
			String line = st.nextToken();
			
			// This checks the shorter "loc" prefix first, so any line starting with it cannot be
			// matched as ST, USN or SERVER.
			if(line.regionMatches(true, 0, "loc", 0, 3)) {
				if(line.regionMatches(true, 0, "location:", 0, 9)) {
					descURL = line.substring(9).trim();
				}
			} else 				 
			if(line.regionMatches(true, 0, "st:", 0, 3)) {
				ST = line.substring(3).trim();// st:
			} else 
			if(line.regionMatches(true, 0, "usn:", 0, 4)) {
				USN = line.substring(4).trim();// usn:
			} else 
			if(line.regionMatches(true, 0, "SERV", 0, 4)) {
				isUDI = (line.indexOf("UDI") > 0);
			} 
		}
		
		if(ST == null || USN == null) return;
			
		// The part of USN before "::" is the device's uuid, so USN must contain "::" to be used.
		if(ST.equals("upnp:rootdevice")  || ST.equals(USN) ||  ST.equals(searchUUID)) {
			 int begin = USN.indexOf("::");
			 if(begin < 0) return;
			 String uuid = USN.substring(0, begin);	
				
	    	for(SSDPListener sl: listeners) {
	    		sl.searchResult(isUDI, uuid, descURL);
	    	}		
		}
	}
	
	private void parse(DatagramPacket pk) {
		String descURL = null;
		String uuid = null;
		String type = null;
		boolean isbyebye =false;
		boolean isservice = false;
		int max_age = -1;
		
		String data = new String(pk.getData());		
		
		
		// Other hosts' searches arrive on the same group and carry no announcement, so they are
		// dropped.
		if(data.startsWith("M-SEARCH")) {
			return; //not understood
		}
		
		StringTokenizer  st = new StringTokenizer(data, "\r\n");
		
		while(st.hasMoreTokens()) {
				String line = st.nextToken();
								
				if(line.regionMatches(true, 0, "location:", 0, 9)) {
					descURL = line.substring(9).trim();
				} else 
				if(line.regionMatches(true, 0, "nt:", 0, 3)) {
					if(line.indexOf("serviceType") > 0) {
						isservice = true;
					} 
					type = line.substring(3).trim();// nt:
				} else 
				if(line.regionMatches(true, 0, "nts:", 0, 4)) {
					if(line.indexOf("ssdp:byebye") > 0) {
						isbyebye = true;
					}
				} else 
				if(line.regionMatches(true, 0, "usn:", 0, 4)) {
					uuid = line.substring(4).trim();// usn:
				} else 
				if(line.regionMatches(true, 0, "cache", 0, 5)) {
					try {
						// The value follows the '=', for example "CACHE-CONTROL: max-age=1800"
						// gives 1800. Other layouts leave max_age at -1.
						max_age = Integer.parseInt(line.substring(line.indexOf('=') + 1).trim());
					} catch(Exception e) {}
				}
		}
		
	
    	for(short i = 0; i < listeners.size(); i++) {
    		// ssdp:byebye means removal. A "serviceType" NT means a service, otherwise a device.
    		if(isbyebye) {
    			if(isservice) {
    				listeners.elementAt(i).serviceRemoved(uuid, type);
    			} else {
    				listeners.elementAt(i).deviceRemoved(uuid);
    			}
    		}  else {
    			if(isservice) {
    				listeners.elementAt(i).newServiceAnnounced(uuid, type, descURL);
    			} else {
    				listeners.elementAt(i).newDeviceAnnounced(uuid, type, descURL, max_age);
    			}
    		}			 		
    	}
		    		
	}
	
	/**
	 * Add a listener to search/listener activities
	 * 
	 * @param sl SSDP listener
	 * 
	 * @see {@link SSDPListener}
	 * 
	 */	
	public void registerSSDPListener(SSDPListener sl) {
		listeners.add(sl);
	}
	
	public void run() {	
		try {
			mc = new MulticastSocket(Constants.UPNP_GROUP_PORT);
			mc.joinGroup(InetAddress.getByName(Constants.UPNP_GROUP_IP));
			mc.setSoTimeout(Constants.SSDP_RECEIVE_TIME_OUT);
			mc.setReuseAddress(true);

			while(!isInterrupted()) {
				try {
					byte[] buffer = new byte[4096]; //max 4K
					DatagramPacket pk = new DatagramPacket(buffer, buffer.length);
					mc.receive(pk);
					// Local packets are skipped, including this host's own search.
					if(pk.getAddress().isLoopbackAddress()) {
						continue;
					}
					parse(pk);
				
				} catch(Exception e) {
					// The 10 second timeout only lets the loop recheck interruption. Any other
					// error ends the listener.
					if(e instanceof SocketTimeoutException) {
						continue;
					}
					break;
				}
			}
			
			if(mc != null) {
				mc.close();
			}
		
		} catch(IOException e) {
			Errors.showError(1050, "SSDPClient");		
		}
	}
	
	public void interrupt() {
		// Closing the sockets breaks out of blocking receives in run and UPnPSearch, which
		// checking the interrupt flag alone would not.
		if(mc != null) {
			mc.close();
			mc.disconnect();
		}
		
		if(ds != null) {
			ds.close();
			ds.disconnect();
		}
		ds = null;			
		mc = null;
		System.gc();
		super.interrupt();				
	}	
}
