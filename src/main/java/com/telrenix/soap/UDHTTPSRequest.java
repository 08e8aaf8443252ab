/*
 * Sends one HTTP request over TLS and parses the reply into a UDHTTPResponse. Each constructor
 * rebuilds a static SSLContext through initFactory, then getServerResponse opens a plain socket
 * with the connect timeout, wraps it in a TLS socket that checks the server host name, writes
 * header and body, and reads until end of stream or, in keep-alive mode, until
 * UDHTTPResponse.isComplete reports the whole body. A successful keep-alive reply leaves the
 * streams open; other outcomes go through close. initHTTPS separately sets the default factory
 * used by HttpsURLConnection.
 */
package com.telrenix.soap;

import com.telrenix.common.Constants;
import com.telrenix.common.UDClientStatus;
import com.telrenix.resources.errormessages.Errors;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * This class is responsible for sending GET and POST requests.
 * 
 */
public class UDHTTPSRequest extends AbstractHTTPRequest {

	protected SSLSocket s;

	
	/**
	 * Shared by every instance; each constructor replaces it, and cleanUp drops it until the next
	 * instance is built.
	 */
	private static SSLContext scn = null;

	public static  void cleanUp() {
		scn = null;
	}

	/**
	 * Set true even when setup threw, so a failed setup is not tried again.
	 */
	private static boolean https_inited=false;
	

	public static void initHTTPS() {
		if (https_inited) return;
		try
		{
			// Certificate chains are validated against the platform trust store (javax.net.ssl.trustStore)
			SSLContext scn = SSLContext.getInstance("SSL");

			// Null key and trust managers make JSSE use its default trust managers, and no client
			// certificate is sent.
			scn.init(null, null, new java.security.SecureRandom());

			// Applies to every HttpsURLConnection opened afterwards in the JVM, such as https
			// streams opened by UDHTTPUtil.getRemoteStream.
			HttpsURLConnection.setDefaultSSLSocketFactory(scn.getSocketFactory());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		https_inited=true;
	}

	private void initFactory() {
		try
		{
			// Initialize the SSLContext with the platform trust store (javax.net.ssl.trustStore)
			scn = SSLContext.getInstance("SSL");
			scn.init(null, null, new java.security.SecureRandom());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Constructs a new HTTP Request object.
	 * 
	 * @param address
	 *            Address of a host to connect to.
	 * @param method
	 *            HTTP method (GET or POST).
	 * @param url_path
	 *            The path of the URL to retrieve.
	 */
	protected UDHTTPSRequest(InetSocketAddress address, String method,
			String url_path) {
		super(address, method, url_path);
		initFactory();
	}

	protected UDHTTPSRequest(InetSocketAddress address, String url_path) {
		super(address, url_path);
		initFactory();
	}

	@Override
	public String getProtocol() {
		return "https://";
	}

	@Override
	public synchronized UDHTTPResponse getServerResponse(StringBuffer header,
			StringBuffer body, boolean keep_alive, Object device) {

		byte[] b;
		int num_read;
		UDHTTPResponse resp = null;

		System.gc();

		try {
			System.out.println(">>>>getServerResponse()");
			Socket ns  = new Socket();
			System.out.println(">>>>A");
			ns.connect(address,Constants.UPNP_SOAP_CONNECT_TIMEOUT);
			System.out.println(">>>>B");
			// With autoClose true, closing the TLS socket also closes ns. The host passed here is
			// the name that the HTTPS endpoint identification below checks against the server
			// certificate during the handshake, which runs on first read or write.
			s = (SSLSocket) scn.getSocketFactory().createSocket(ns, getHost(),getPort(), true);
			SSLParameters params = s.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			s.setSSLParameters(params);
			System.out.println(">>>>C");
		    // This is the read timeout; the connect above uses a separate constant. A read that
		    // waits longer throws SocketTimeoutException, handled in the loop below.
		    s.setSoTimeout(getSocketTimeoutMillis());
		    System.out.println(">>>>D");
			if (s != null) {
				os = s.getOutputStream();
				is = s.getInputStream();

				if (body != null) {
					header.append(body);
				}

				os.write(header.toString().getBytes());
				os.flush();

				b = new byte[Constants.HTTP_BUFFER_SIZE];

				ba = new ByteArrayOutputStream();
				num_read = 0;

			 
				// After a timeout, reading resumes only while the client is busy and status
				// monitoring is enabled; otherwise the bytes gathered so far are parsed.
				// Keep-alive servers do not close the stream, so that branch stops as soon as the
				// body is complete.
				while (true) {
					try {
						if (!keep_alive) {

							while ((num_read = is.read(b)) != -1) {
								ba.write(b, 0, num_read);
							}
						} else {
							while ((num_read = is.read(b)) > 0) {
								ba.write(b, 0, num_read);
								if (UDHTTPResponse.isComplete(ba)) break;
							}
						}
						break;
					} catch (java.net.SocketTimeoutException se) {
						// keep waiting while the client is busy with status monitoring
						if (!UDClientStatus.isBusy() || ! UDClientStatus.isStatusMonitorEnabled() ) {
						   break;
						}
					}
				}

				if (ba.size() == 0) {
					close(-1);
					return null;
				}

				// parse the response
				resp = UDHTTPResponse.parse(ba, device);
				if (resp.status < 0) {
					close(resp.status);
				}

				if (keep_alive && resp.opStat) {
					return resp;
				} else {
					close(resp.status);
				}

			} else {
				
				System.out.println(">>>>getServerResponse(end)");
				close(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Errors.showError(1050, e.toString());
			close(-1);
			System.out.println(">>>>getServerResponse(end)");
		}

		return resp;
	}



	/**
	 * Closes the connection.
	 */
	@Override
	public void close(int status) {
		
		// If any step throws, for example on a stream already set to null, the remaining closes,
		// the nulling and the closed flag are skipped.
		try {
			ba.close();
			os.close();
			is.close();
			s.close();

			s = null;
			is = null;
			os = null;
			
			closed = true;
		} catch (Exception e) {
		} 
	}


	@Override
	public Socket getSocket() {
		return s;
	}

	@Override
	public boolean isSSL() {
		return true;
	}

}
