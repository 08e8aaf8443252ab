package com.telrenix.soap;

import com.telrenix.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.SocketChannel;

/**
 * This class is responsible for sending GET and POST requests.
 *
 */
public abstract class AbstractHTTPRequest {
	/**
	 * Keeps the state of one request; each getServerResponse call in a subclass opens its own
	 * socket and stores its streams in is, os and ba.
	 */
	protected InetSocketAddress address;

	public String url_path;
	protected String method;
	
	protected InputStream is;			//  server stream
	protected OutputStream os;			// socket stream
	
	protected boolean closed = false;
	protected ByteArrayOutputStream ba = null;
	
	protected SocketChannel sc = null;
	private int socketTimeoutMillis = Constants.UPNP_SOAP_ACTION_TIMEOUT;
	protected String credentials;
	
	/**
	 * Constructs a new HTTP Request object.
	 * 
	 * @param address Address of a host to connect to.
	 * @param method HTTP method (GET or POST).
	 * @param url_path The path of the URL to retrieve.
	 */
	protected AbstractHTTPRequest(InetSocketAddress address, String method, String url_path)  {
		this.address = address;
		this.method = method;
		this.url_path = url_path;
		credentials = null;
	}
	
	protected AbstractHTTPRequest(InetSocketAddress address, String url_path)  {
		this.address = address;
		this.method = "GET";
		this.url_path = url_path;
		credentials = null;
	}
	public  int  getSocketTimeoutMillis() {
		return socketTimeoutMillis;
	}
	public  void setSocketTimeoutMillis(int v) {
		// Zero or negative values fall back to the default timeout instead of being stored.
		socketTimeoutMillis = v > 0 ? v: Constants.UPNP_SOAP_ACTION_TIMEOUT;
	}
	
	/** Retrieves the URL of the request.
	 * @return URL
	 */
	public String getURL() {
		StringBuffer b = new StringBuffer(getProtocol());

		b.append( getHostAndPort());

		if (!url_path.startsWith("/")) {
			b.append('/');
		}
		b.append(url_path);
		return b.toString();
	}

	/**
	 * Retrieves the hostname of the request.
	 * @return hostname.
	 */
	public  String getHost() {
		String host = address.toString().replace('/', ' ').trim();
		host = host.substring(0, host.lastIndexOf(':'));
		
		int index = host.indexOf(' ');
		if (index > 0) {
			host = host.substring(index+1);
		}

		return host;
	}

	/**
	 * @return port
	 */
	public int getPort() {
		return address.getPort();
	}

	/** 						
	 * @return file to retrieve (after hostname)
	 */
	public String getFile() {
		return url_path;
	}

	/** Retrieves host:port. 
	 * @return host:port
	 */
	public StringBuffer getHostAndPort() {
		StringBuffer b = new StringBuffer();
		b.append(getHost());
		b.append (':');
		b.append (getPort());
		return b;
	}

	/**
	 * @param body_length Length of HTTP Request body.
	 * @param terminate_header True if the HTTP Request header should be terminated, false otherwise.
	 * @return Buffer used to send an HTTP Request.
	 */
	public StringBuffer getHeader(int body_length, boolean terminate_header) {

		StringBuffer header = new StringBuffer();
		
		header.append(method);
		header.append(" ");
		header.append(url_path);
		// The Host line always carries the port, even 80 or 443.
		header.append(" HTTP/1.1\r\nHost: ");
		header.append(getHostAndPort()); // include port
		header.append("\r\n");
		// Appended verbatim, so credentials must be a whole header line ending in CRLF, as
		// getAuthenticationHeader returns.
		if (credentials != null) {
			header.append(credentials);
		}
		// A zero or negative length writes no Content-Length or Content-Type, which is how GET
		// requests are sent.
		if (body_length > 0) {
			header.append("Content-Length: ");
			header.append(body_length);
			header.append("\r\nContent-Type: text/xml; charset=\"utf-8\"\r\n");
		}
		// Without the blank line the caller must end the header before any body is appended.
		if (terminate_header) {
			header.append("\r\n");
		}

		return header;
	}

	/** 
	 * Retrieves the Server response.
	 *
	 * @param header The request HTTP header.
	 * @param body The request HTTP body.
	 * @param keep_alive If true, then connection is more or less permanent, with an intent to call this
	 * 					 function again. If false, then connection is closed at the end of this call.
	 * 
	 * @return the parsed response, or null if nothing was received or the request failed.
	 */
	public  UDHTTPResponse getServerResponse(StringBuffer header, StringBuffer body, boolean keep_alive){
		return getServerResponse(header, body, keep_alive, null);
	}
	
	/** 
	 * Retrieves the Server response.
	 *
	 * @param header The request HTTP header.
	 * @param body The request HTTP body.
	 * @param keep_alive If true, then connection is more or less permanent, with an intent to call this
	 * 					 function again. If false, then connection is closed at the end of this call.
	 * @param device The device the response belongs to.
	 * 
	 * @return the parsed response, or null if nothing was received or the request failed.
	 */

	public abstract UDHTTPResponse getServerResponse(StringBuffer header, StringBuffer body, boolean keep_alive, Object device); 


    /**
     * Retrieves the Server response and close the connection. Not for subscribe calls since this closes the socket.
     * 
     * @return the response body if HTTP operation status is 200 OK, null otherwise.
     */
    public String get() {
    	// Sends a bodyless GET-style header and closes afterwards; a 200 response whose
    	// Content-Type is not text holds its data in bbody, so this still returns null.
    	UDHTTPResponse resp = getServerResponse(getHeader(0,true), null, false);
        if (resp == null)  {
            return null;
        }

        return  resp.opStat ? resp.body:null;
    }
    
    public  abstract void close(int status);
    public abstract String getProtocol();
    
    public abstract boolean isSSL();

    public abstract Socket getSocket();
    
    public static AbstractHTTPRequest create(boolean isSSL,InetSocketAddress address, String method, String url_path, String httpCredentials) {
    	AbstractHTTPRequest req;
    	
    	if (isSSL) {
    		req= new UDHTTPSRequest( address, method, url_path);
    	} else {
    		req =new UDHTTPRequest( address, method, url_path);
    	}
    	// Set after construction, so the HTTPS constructor has already built its SSL context when
    	// credentials arrive.
    	req.credentials = httpCredentials;
    	return req;
    }
    
    public static AbstractHTTPRequest create(boolean isSSL,InetSocketAddress address, String url_path, String httpCredentials) {
    	AbstractHTTPRequest req = isSSL ? new UDHTTPSRequest( address, url_path)  : new UDHTTPRequest( address, url_path);
    	req.credentials = httpCredentials;
    	return req;
    }
       
    /**
     * An "https" scheme selects TLS and a missing port becomes 443 or 80; getFile keeps any query.
     * A malformed URL yields null.
     */
    public static AbstractHTTPRequest create(String url,  String httpCredentials) {
    	URL u;
		try {
			u = new URL(url);
			boolean isSSL = u.getProtocol().equalsIgnoreCase("https");
			return create(isSSL, new InetSocketAddress(u.getHost(), UDHTTPUtil.getPort(isSSL, u.getPort())) , u.getFile(), httpCredentials);
		} catch (MalformedURLException e) {
			e.printStackTrace();			
		} 
		return null;
    }
    
}
