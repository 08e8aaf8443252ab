/*
 * Helpers for URL and HTTP handling: opening a stream with optional Basic authentication, building
 * Basic credentials and Authorization header lines, filling in default ports, rewriting URLs with
 * an explicit port, and a light header scan that UDHTTPResponse.isComplete uses to learn
 * Content-Length.
 */
package com.telrenix.soap;

import com.telrenix.common.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * 
 * decodes and parses various URI/URLs 
 *
 */
public class UDHTTPUtil {
	/**
	 * Opens a stream to the given URL, using basic authentication for http when credentials are given.
	 *
	 * @param path URL to open
	 * @param uid user id, may be null
	 * @param pwd password, may be null
	 * @return the stream, or null on failure
	 */
	public static InputStream getRemoteStream(String path, String uid, String pwd) {
		
		String credentials = null;
		
		boolean auth = (uid != null && pwd != null);
		if (auth) {
			credentials = getBasicCredentials(uid, pwd);
		}

		
		try {
			URL url = new URL(path);
			
			  // Only plain http gets the Authorization header; https and other schemes go through
			  // openStream without credentials.
			  if (url.getProtocol().equalsIgnoreCase("http")) {
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				if (auth) {
					c.addRequestProperty("Authorization", credentials);
				}
				// An error status makes getInputStream throw, so the method returns null.
				return c.getInputStream();
				
			} else if (url.getProtocol().equalsIgnoreCase("file")) {
				File f = new File( url.getPath());
				return new FileInputStream(f);
			} else {
				return url.openStream();

			}
			 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}


		
	}

	
	/**
	 * Returns only the header value, encoded from the platform default charset;
	 * getAuthenticationHeader wraps it into a full line ending in CRLF, the form
	 * AbstractHTTPRequest.getHeader appends as is.
	 */
	public static String getBasicCredentials(String uid, String pwd) {
		String credentials = uid + ":" + pwd;
		credentials = "Basic "
				+ Base64.encodeBytes(
						credentials.getBytes());
		return credentials;
	}
	public static String getAuthenticationHeader(String uid, String pwd) {
		if (uid != null && pwd != null) {
			
			//Authorization: Basic d2lraTpwZWRpYQ==
			StringBuffer out = new StringBuffer("Authorization: ");
		
			out.append(getBasicCredentials(uid, pwd));
			out.append("\r\n");
			return out.toString();
		}
		return null;

	}
	/**
	 * URL.getPort gives -1 when no port is written: getPort(true, -1) is 443 and getPort(false,
	 * 8080) is 8080.
	 */
	public static int getPort(boolean isSSL, int port) {
		return port != -1 ? port : (isSSL ? 443:80);
	}
	
	public static String normalizeURL(String url) throws MalformedURLException {
		URL u = new URL(url);
		StringBuffer out = new StringBuffer(u.getProtocol());
		out.append("://");
		out.append(u.getHost());
		out.append(":");
		out.append(getPort(u.getProtocol().equalsIgnoreCase("https"), u.getPort()));
		if (u.getFile() != null)
			out.append(u.getFile());
		return out.toString();
	}

	/**
	 * Content length stays -1 when the header has none. isComplete then needs only content_index -
	 * 1 bytes, so it is true once the blank line is seen. With content_index 104 and
	 * Content-Length 50, it is complete at 154 bytes. A non-numeric length throws to the caller.
	 */
	public static UDHTTPResponse parseHTTPHeader( String header) {
		UDHTTPResponse r =new UDHTTPResponse(null);
		 
		  StringTokenizer st = new StringTokenizer(header, "\r\n");

		 while (st.hasMoreTokens()) {
			 String line = st.nextToken();
			 
			 if (line.length() >= 15 && line.substring(0, 15).equalsIgnoreCase("CONTENT-LENGTH:")) {
				 r.setContentLen(Integer.parseInt(line.substring(15).trim()));
				 
			} else if (line.length() >= 4 && line.substring(0, 4).equalsIgnoreCase("SID:")) {
				r.sid = line.substring(4);
			}
				
			// Stops early once both values are known; the SID keeps any space after the colon.
			if (r.sid != null && r.getContentLen() > 0) {
				break;
			}
		}
		return r;
	}
	
  

}
