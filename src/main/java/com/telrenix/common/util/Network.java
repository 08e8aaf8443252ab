package com.telrenix.common.util;

import java.net.InetAddress;

public class Network{
	public static InetAddress getLocalHostAddress(){
		try {
			// get all possible IP addresses and choose a site-LOCAL one (site-LOCAL
			// addresses start with either 192, 172, or 10)
	
			InetAddress local = InetAddress.getLocalHost();
			String localhostname = local.getHostName();
	
			// Prefers the first site-local address of this host; if none is found, the
			// getLocalHost result is returned, and null is returned on any failure.
			for (InetAddress ip : InetAddress.getAllByName(localhostname))
			{
				if (ip.isSiteLocalAddress()) {
					return ip;
				}
			}
	
			return local;
		} catch (Exception e) {
			return null;
		}
	}
}
