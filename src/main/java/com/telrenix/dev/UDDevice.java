/*
 * Parses a device's UDP discovery reply into address, serial and port fields, keeps the raw reply
 * bytes, and can rewrite chosen bytes to build a write packet. The packet constructor checks the
 * leading key, walks the record in a fixed order, saves the offsets of the editable fields,
 * derives an HTTP port and then reads trailing text to build a description URL. The setters patch
 * `record` at those saved offsets, so they need an instance built from a packet.
 * `getDeviceConfigurationPacket` then stamps the outgoing key and write type onto that same array.
 * `find` broadcasts a read request and collects every reply that parses.
 */
package com.telrenix.dev;

import com.telrenix.common.util.Network;
import com.telrenix.common.util.NumberOps;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class UDDevice {
	public static final byte NBAUTO_OK = (byte) 0x04;
	public static final byte NBAUTO_ERR = (byte) 0x03;

	public static final byte NBAUTO_READ = (byte) 0x52;
	public static final byte NBAUTO_VERIFY = (byte) 0x56;
	public static final byte NBAUTO_WRITE = (byte) 0x57;

	public static final byte NBAUTO_UPDATE = (byte) 0x41;
	public static final byte UPDATE_ACTION_START = (byte) 0x01;
	public static final byte UPDATE_ACTION_DATA = (byte) 0x02;
	public static final byte UPDATE_ACTION_EXECUTE = (byte) 0x03;
	public static final byte UPDATE_ACTION_REBOOT = (byte) 0x04;

	public static final int UPDATE_RESULT_ACK = 0;
	public static final int UPDATE_RESULT_AUTH_NEEDED = 1;
	public static final int UPDATE_RESULT_AUTH_FAILED = 2;
	public static final int UPDATE_RESULT_NOMEM = 3;
	public static final int UPDATE_RESULT_SHUTDOWN_FAILED = 4;
	public static final int UPDATE_RECORD_MISMATCH = 5;
	public static final int UPDATE_CSUM_FAILED = 6;
	public static final int UPDATE_OUTOF_SEQUENCE = 7;
	public static final int UPDATE_RESULT_ERROR = 8;

	public static final int DEF_TIMEOUT = 0x6;
	public static final int MAX_RETRY = 3;

	public static final int MAX_DATABLOCK = 470;

	public static final String NO_IP = "0.0.0.0";

	public static final int UDP_NETBURNERID_PORT = 20034;

	public static final int VERIFY_FROM_NDK_TO_PC = 0x4E455442;
	public static final int VERIFY_FROM_PC_TO_NDK = 0x4255524E;
	public static final int VERIFY_FROM_PC_TO_NDKV2 = 0x42555232;

	public static final String ISY_C_2 = "MOD5270";
	public static final String ISY_C_8 = "MOD5282";
	public static final String ISY_NC_1 = "SB72";
	public static final String ISY_NC_2 = "SB72-512";

	public static final String UD_ISY_C_2 = "ISY-C-2";
	public static final String UD_ISY_C_8 = "ISY-C-8";
	public static final String UD_ISY_NC_1 = "ISY-NC-1";
	public static final String UD_ISY_NC_2 = "ISY-NC-2";

	public int m_Len;
	public byte ip_Addr[] = new byte[4];
	/**
	 * Each InetAddress view is filled by the packet constructor from the byte array above it, and
	 * stays null in instances made by the string constructor.
	 */
	InetAddress sip_Addr;
	public byte ip_Mask[] = new byte[4];
	InetAddress sip_Mask;
	public byte ip_GateWay[] = new byte[4];
	InetAddress sip_Gateway;
	public byte ip_TftpServer[] = new byte[4];
	InetAddress sip_TftpServer;
	public long baud_rate;
	public byte wait_seconds;
	public byte bBoot_To_Application;
	public byte bException_Action;
	public String m_FileName;
	public byte[] mac_address = new byte[6];
	private int http_port=0;
	public byte ser_port;

	public byte ip_DNS[] = new byte[4];
	InetAddress sip_DNS;
	public byte[] core_mac_address = new byte[6];
	public byte typeof_if;
	public byte direct_tx;

	public byte m_dwIP_used[] = new byte[4];
	InetAddress dip_Addr;
	public byte m_dwMASK_used[] = new byte[4]; // Netmask used by this unit
	InetAddress dmask_Addr;
	public byte m_dwGate_used[] = new byte[4]; // Gateway used by this unit
	InetAddress dgateway_Addr;
	public byte m_dwDNS_used[] = new byte[4];
	InetAddress ddns_Addr;
	public byte m_bUnused[] = new byte[3];
	public byte m_q_boot;
	public short checksum;
	public InetAddress received_from;
	public String extra = new String();


	/**
	 * Copy of the received payload. The setters edit it in place and
	 * `getDeviceConfigurationPacket` returns it, so edits accumulate across calls.
	 */
	public byte[] record = null;

	/**
	 * Byte positions inside `record` of the editable fields, captured while parsing; the string
	 * constructor leaves them at zero.
	 */
	int staticIPOffset = 0;
	int staticDNSOffset = 0;
	int staticGatewayOffset = 0;
	int staticMaskOffset = 0;
	int waitSecondsOffset = 0;
	int baudRateOffset = 0;
	int serPortOffset = 0;

	String s_mac_address = null;
	String app_url = null;
	String descriptionURL = null;

	/**
	 * No record is parsed here. Because `s_mac_address` is preset, `getMacAddressString` returns
	 * the given string as is.
	 */
	public UDDevice(String s_mac_address, String app_url) {
		this.s_mac_address = s_mac_address;
		this.app_url = app_url;
	}

	/**
	 * The packet's buffer may be larger than the datagram, so only `getLength()` bytes starting at
	 * `getOffset()` are copied. The copy lets a caller reuse the buffer for the next receive.
	 */
	public UDDevice(DatagramPacket pk) throws NonUDDeviceException {

		this.received_from = pk.getAddress();
		byte[] data = pk.getData();
		record = new byte[pk.getLength()];

		for (int i = 0; i < record.length; i++) {
			record[i] = data[pk.getOffset() + i];
		}

		int i = 0;
		long dwKeyValue = NumberOps.bytesToInt(record[i++], record[i++],
				record[i++], record[i++], false);

		// Any other key raises `NonUDDeviceException`, which `find` uses to skip foreign
		// datagrams.
		if (dwKeyValue != VERIFY_FROM_NDK_TO_PC)
			throw new NonUDDeviceException();

		// Consumes the type byte at index 4. Every value takes the default branch, so parsing does
		// not depend on it.
		switch (record[i++]) {
		default:
		{
			//parse the record

			m_Len = (int) NumberOps.bytesToInt(record[i++], record[i++], record[i++], record[i++], false);

			//static IP address
			staticIPOffset = i;
			ip_Addr[0] = record[i++];
			ip_Addr[1] = record[i++];
			ip_Addr[2] = record[i++];
			ip_Addr[3] = record[i++];
			try {
				sip_Addr = InetAddress.getByAddress(ip_Addr);
			} catch (UnknownHostException e1) {
				System.err.println( "Unknown Static IP");
			} 

			//static subnet mask
			staticMaskOffset = i;
			ip_Mask[0] = record[i++];
			ip_Mask[1] = record[i++];
			ip_Mask[2] = record[i++];
			ip_Mask[3] = record[i++];
			try {
				sip_Mask = InetAddress.getByAddress(ip_Mask);
			} catch (UnknownHostException e1) {
				System.err.println( "Unknown Static IP Subnet Mask"); 
			}


			//gateway address
			staticGatewayOffset = i;
			ip_GateWay[0] = record[i++];
			ip_GateWay[1] = record[i++];
			ip_GateWay[2] = record[i++];
			ip_GateWay[3] = record[i++];
			try {
				sip_Gateway = InetAddress.getByAddress(ip_GateWay);
			} catch (UnknownHostException e1) {
				System.err.println( "Unknown Static Gateway");
			} 

			//TFTP server address
			ip_TftpServer[0] = record[i++];
			ip_TftpServer[1] = record[i++];
			ip_TftpServer[2] = record[i++];
			ip_TftpServer[3] = record[i++];
			try {
				sip_TftpServer = InetAddress.getByAddress(ip_TftpServer);
			} catch (UnknownHostException e1) {
				System.err.println( "Unknown TFTP Server IP");
			} 

			//debug port serial_rate
			baudRateOffset = i;
			baud_rate = NumberOps.bytesToInt(record[i++], record[i++], record[i++],
					record[i++], false);

			//wait seconds
			waitSecondsOffset = i;
			// Wait seconds sit at index 29, followed by the boot and exception flags at 30 and 31.
			wait_seconds = record[i++] ;

			bBoot_To_Application = record[i++];
			bException_Action = record[i++];

			//skip over filename for now, we don't need it
			i += 80;

			//mac address			
			int len = i+6;
			int j = 0;

			while (i<len) {
				mac_address[j++] = record[i++];
			}

			//http port is derived from the last two bytes of the mac address
			http_port = (int) NumberOps.bytesToInt (mac_address[4], mac_address[5], false); //http port
			http_port = http_port - 9464;

			if (http_port < 0) {
				http_port = http_port + 65536;
			}

			if (http_port < 10000) {
				http_port += 10000;
			}

			serPortOffset = i;
			// The serial port byte is at index 118 and the static DNS at 119 to 122. The core MAC
			// follows at 123 to 128, then the interface type at 129 and `direct_tx` at 130.
			ser_port = record[i++];

			len = i+4;
			j = 0;

			staticDNSOffset = i;
			while (i<len) {
				ip_DNS[j++] = record[i++];
			}

			try {
				sip_DNS = InetAddress.getByAddress(ip_DNS);
			} catch (UnknownHostException e1) {
				System.err.println( "Unknown Static DNS IP");
			} 

			len = i + 6;
			j = 0;

			while (i<len) {
				core_mac_address[j++] = record[i++];
			}

			typeof_if = record[i++];
			direct_tx = record[i++];

			// The in-use address, mask, gateway and DNS occupy indices 131 to 146. These are what
			// `getConnectionIP` returns for a device without a static address.
			m_dwIP_used[0] = record[i++];
			m_dwIP_used[1] = record[i++];
			m_dwIP_used[2] = record[i++];
			m_dwIP_used[3] = record[i++];
			try {
				dip_Addr = InetAddress.getByAddress(m_dwIP_used);
			} catch (UnknownHostException e1) {
				System.err.println( "Unknown DHCP Assigned IP"); 
			}


			m_dwMASK_used[0] = record[i++];
			m_dwMASK_used[1] = record[i++];
			m_dwMASK_used[2] = record[i++];
			m_dwMASK_used[3] = record[i++];
			try {
				dmask_Addr = InetAddress.getByAddress(m_dwMASK_used);
			} catch (UnknownHostException e1) {
				System.err.println( "Unknown DHCP Assigned Subnet Mask");
			}

			m_dwGate_used[0] = record[i++];
			m_dwGate_used[1] = record[i++];
			m_dwGate_used[2] = record[i++];
			m_dwGate_used[3] = record[i++];
			try {
				dgateway_Addr = InetAddress.getByAddress(m_dwGate_used);
			} catch (UnknownHostException e1) {
				System.err.println( "Unknown DHCP Assigned Gateway");
			}


			m_dwDNS_used[0] = record[i++];
			m_dwDNS_used[1] = record[i++];
			m_dwDNS_used[2] = record[i++];
			m_dwDNS_used[3] = record[i++];
			try {
				ddns_Addr = InetAddress.getByAddress(m_dwDNS_used);
			} catch (UnknownHostException e1) {
				System.err.println( "Unknown DHCP Assigned DNS"); 
			}

			len = i+3;
			j = 0;
			while (i<len) {
				m_bUnused[j++] = record[i++];
			}

			m_q_boot = record[i++];
			// The checksum ends at index 152, so a record shorter than 153 bytes throws
			// ArrayIndexOutOfBoundsException before this point.
			checksum = NumberOps.bytesToShort(record[i++], record[i++], false);




			//check for extra data
			while (i < record.length && record[i] != 0) {
				extra += (char) record[i++];
			}

			while (i < record.length && record[i] == 0) {
				i++;
			}

			while (i < record.length && record[i] != 0) {
				extra += (char) record[i++];
			}


			int index = extra.indexOf (":=");			

			// Text containing "http", or lacking all three markers, is treated as carrying a
			// description URL after ":=", which is taken only when ":=" starts past index 2.
			// Otherwise the text after ":=" is read as a port.
			if (extra.contains("http") || !(extra.contains("ISY") || extra.contains("MOD5270") || extra.contains("NBUD70"))) {

				if (index > 2) {
					descriptionURL = extra.substring(index+2);
				}
			} else {
				if (index > 0) {
					String port = extra.substring(index+2);
					try {
						int parsedPort = Integer.parseInt(port);
						if (parsedPort > 0 && parsedPort <= 65535) {
							http_port = parsedPort;
						}
					} catch (NumberFormatException e) {
						System.err.println( "Invalid HTTP port: " + port);
					}
				}

				StringBuffer url = new StringBuffer ("http://");


				// Depends on `sip_Addr` and `dip_Addr` having been set earlier in this
				// constructor.
				url.append (this.getConnectionIP().getHostAddress());
				url.append (':');
				url.append (http_port);
				url.append ("/0/d.xml");

				descriptionURL = url.toString();
			}


			break;

		}
		}//end of packet parse
	}//end  of contructor

	public InetAddress getConnectionIP () {
		if (isDHCPed())
			return dip_Addr;

		return sip_Addr;
	}

	public boolean isDHCPed() {
		if (sip_Addr == null) {
			try {
				sip_Addr = InetAddress.getByName (NO_IP);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}


		return sip_Addr.getHostAddress().equals(NO_IP);

	}

	boolean IsConnectedDirectly(){
		// Any `direct_tx` value other than 0xAA counts as directly connected without checking
		// addresses.
		if ((direct_tx & 0xFF) != 0xAA ) 
			return true;
		long dwip = m_dwIP_used[0] & 0xFF;

		dwip = (dwip << 8) | (m_dwIP_used[1] & 0xFF);
		dwip = (dwip << 8) | (m_dwIP_used[2] & 0xFF);
		dwip = (dwip << 8) | (m_dwIP_used[3] & 0xFF);
		byte rf[] = received_from.getAddress();
		if (dwip == NumberOps.uBytesToLong(rf[0], rf[1], rf[2],rf[3], false)) {
			return true;
		}
		dwip = ip_Addr[0] & 0xFF;
		dwip =(dwip << 8) | (ip_Addr[1] & 0xFF); 
		dwip = (dwip << 8) | (ip_Addr[2] & 0xFF); 
		dwip = (dwip << 8) | (ip_Addr[3] & 0xFF);

		if (dwip == NumberOps.uBytesToLong(rf[0], rf[1], rf[2],rf[3], false)) 
		{
			return true;
		}
		return false;
	}



	public String getHexString(byte b) {
		// `Integer.toHexString` sign-extends negative bytes, so (byte)0xAB gives "ffffffab" and
		// only the last two characters are kept. A single digit such as "5" is padded to "05".
		String hex = Integer.toHexString(b);

		if (hex.length() == 1) {
			hex = "0" + hex;
		} else {
			hex = hex.substring(hex.length()-2, hex.length());
		}

		return hex;
	}

	/**
	 * Builds the lower-case, colon-separated form once and caches it, so later changes to
	 * `mac_address` are not reflected.
	 */
	public String getMacAddressString() {
		if (s_mac_address == null) {
			String mac = new String();
			for (int k=0; k<6; k++) {

				String hex = getHexString(mac_address[k]);
				mac += hex;

				if (k<5)
					mac += ":";
			}

			s_mac_address = mac;
		}
		

		return s_mac_address;
	}

	public String getDescriptionURL() {

		return descriptionURL;
	}

	private byte[] getIP(String ip) {
		try {
			// `getByName` also accepts host names and may trigger a DNS lookup. On failure it
			// returns null and the calling setter leaves `record` untouched.
			return InetAddress.getByName(ip).getAddress();
		} catch (Exception e) {
			System.err.println("bad ip: " + ip);
			return null;
		}
	}


	public void setBaud_rate(String br) {
		// `Integer.parseInt` throws NumberFormatException on non-numeric text. Only the four
		// record bytes at the baud offset change, not the `baud_rate` field.
		long baud_rate = Integer.parseInt(br);
		byte[] b = NumberOps.longToIntBytes(baud_rate);

		int record_index = baudRateOffset;

		for (int i=0; i<4; i++) {
			record[record_index++] = b[i];
		}

	}

	/**
	 * Like the other setters, this writes only into `record`. The parsed fields and InetAddress
	 * views keep their old values.
	 */
	public void setStaticIP_Addr(String ip) {
		byte[] b = getIP(ip);
		if (b == null)
			return;
		int record_index = staticIPOffset;

		for (int i=0; i<b.length; i++) {
			record[record_index++] = b[i];
		}

	}

	public void setStatic_DNS(String ip) {
		byte[] b = getIP(ip);
		if (b == null)
			return;

		int record_index = staticDNSOffset;

		for (int i=0; i<b.length; i++) {
			record[record_index++] = b[i];
		}
	}

	public void setStatic_Gateway(String ip) {
		byte[] b = getIP(ip);
		if (b == null)
			return;

		int record_index = staticGatewayOffset;

		for (int i=0; i<b.length; i++) {
			record[record_index++] = b[i];
		}

	}

	public void setStatic_Mask(String ip) {
		byte[] b = getIP(ip);
		if (b == null)
			return;


		int record_index = staticMaskOffset;

		for (int i=0; i<b.length; i++) {
			record[record_index++] = b[i];
		}
	}

	public void setWait_Seconds(String wait_seconds) {
		int iws = Integer.parseInt(wait_seconds);

		// Only the low 8 bits are stored, so "300" is written as 44.
		record[waitSecondsOffset] = (byte)iws;
	}

	public void setSerialPort(String port) {
		int iws = Integer.parseInt(port);

		record[serPortOffset] = (byte)iws;
	}

	public byte[] getDeviceConfigurationPacket() {
		// Overwrites the device's key in bytes 0 to 3 with the outgoing key and sets byte 4 to the
		// write type. The live array is returned and the original key is lost.
		byte dwIdKey[] = NumberOps.longToIntBytes(VERIFY_FROM_PC_TO_NDK);
		int i=0;

		for (i=0; i<4; i++) {
			this.record[i]  = dwIdKey[i];
		}

		this.record[i++] = NBAUTO_WRITE;

		return this.record;
	}


	/**
	 * Receive timeout in milliseconds; `find` reads it on every call.
	 */
	public static int UD_UDP_RECEIVE_TIMEOUT = 250;

	public static ArrayList<UDDevice> find() {
		ArrayList<UDDevice> out = new ArrayList<UDDevice> ();

		DatagramSocket dgs;

		try {
			// Binding to the same port the broadcast targets means this socket also hears its own
			// request. If binding fails, the outer catch returns an empty list.
			dgs = new DatagramSocket(UDP_NETBURNERID_PORT);
			dgs.setBroadcast(true);

			UpdateDataRecord ms = new UpdateDataRecord (NBAUTO_READ);


			DatagramPacket dgPacket = ms.getPacket();

			try {
				InetAddress local = Network.getLocalHostAddress();
				byte broadcast_address[] = local.getAddress();

				broadcast_address [3] = (byte) 0xff;
				dgPacket.setAddress(InetAddress.getByAddress(broadcast_address));
				dgPacket.setPort(UDP_NETBURNERID_PORT);

				dgs.send(dgPacket);

				byte buffer[] = new byte[1024];
				DatagramPacket pk = new DatagramPacket (buffer, buffer.length);
				dgs.setSoTimeout(UD_UDP_RECEIVE_TIMEOUT);

				// Ends on the first receive timeout or on any exception except
				// `NonUDDeviceException`. A malformed device reply therefore also stops
				// collection.
				while (true) {
					try {
						dgs.receive(pk);

						// Drops the copy of the broadcast request that this host receives itself.
						if (pk.getAddress().equals(InetAddress.getLocalHost())) 
							continue;
						if (pk.getLength() < 0) 
							continue;

						out.add(new UDDevice (pk));
					} catch (Exception e) {
						if (e instanceof NonUDDeviceException)
							continue;

						break;
					}
				}

			} catch (Exception e) {
			}

			dgs.close();

		} catch (Exception e) {

		}

		return out;
	}

}
