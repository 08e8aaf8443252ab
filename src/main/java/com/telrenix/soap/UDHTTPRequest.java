package com.telrenix.soap;

import com.telrenix.common.Constants;
import com.telrenix.common.UDClientStatus;
import com.telrenix.resources.errormessages.Errors;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * This class is responsible for sending GET and POST requests.
 * 
 */
public class UDHTTPRequest extends AbstractHTTPRequest {

	protected Socket s;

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
	protected UDHTTPRequest(InetSocketAddress address, String method,
			String url_path) {
		super(address, method, url_path);
	}

	protected UDHTTPRequest(InetSocketAddress address, String url_path) {
		super(address, url_path);
	}

	@Override
	public String getProtocol() {
		return "http://";
	}

	@Override
	public UDHTTPResponse getServerResponse(StringBuffer header,
			StringBuffer body, boolean keep_alive, Object device) {

		byte[] b;
		int num_read;
		UDHTTPResponse resp = null;

		System.gc();

		try {
			s = new Socket();
			s.connect(address, Constants.UPNP_SOAP_CONNECT_TIMEOUT);
			// Reads until EOF, or with keep_alive stops once header plus Content-Length bytes are
			// in, since the server leaves the socket open.
			if (s != null) {
				os = s.getOutputStream();
				is = s.getInputStream();

				// The body is appended to the caller's header buffer, so that buffer cannot be
				// sent again as a plain header.
				if (body != null) {
					header.append(body);
				}

				// Encoded with the platform default charset.
				os.write(header.toString().getBytes());
				os.flush();

				b = new byte[Constants.HTTP_BUFFER_SIZE];

				ba = new ByteArrayOutputStream();
				num_read = 0;

				// A read timeout keeps waiting only while the client is busy and status monitoring
				// is on; otherwise whatever was read so far is parsed.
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

				// Nothing received means no response at all; the connection is closed and null
				// returned.
				if (ba.size() == 0) {
					close(-1);
					return null;
				}

				// parse the response
				resp = UDHTTPResponse.parse(ba, device);
				if (resp.status < 0) {
					close(resp.status);
				}

				// Only a successful keep-alive response leaves the socket open for later calls;
				// every other outcome closes it.
				if (keep_alive && resp.opStat) {
					return resp;
				} else {
					close(resp.status);
				}

			} else {
				close(-1);
			}
		} catch (Exception e) {
			Errors.showError(1050, e.toString());
			close(-1);
		}

		return  resp;
	}

	

	/**
	 * Closes the connection.
	 */
	@Override
	public void close(int status) {
		
		// Any failing step skips the rest, so closed stays false; status is not used here.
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
		return false;
	}

}
