package com.telrenix.soap;

import com.telrenix.autoupdate.IUpdaterResponse;
import com.telrenix.resources.errormessages.Errors;
import com.telrenix.upnp.UDProxyDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * This class allows the client to analyze the response upon sending an HTTP
 * request.
 * 
 */
public class UDHTTPResponse implements IUpdaterResponse{

	/** Status set when the received data does not match the Content-Length. */
	public static final int INVALID_CONTENT_LENGTH = -100;
	/**
	 * status stays -1 and opStat false until a status line or setStatus sets them.
	 */
	public String    sid     = null;
	public int       status  = -1;
 	public boolean   opStat  = false;
	public String 	 body	 = null;
 	public byte[] 	 bbody	 = null;
	public Socket       s = null;
	public InputStream     is = null;
	public OutputStream  os = null;
	public UDProxyDevice device = null;
	private int content_len = -1;
 
	public UDHTTPResponse(int status, UDProxyDevice device) {
		super();
		this.device = device;
		setStatus(status);
		
	}
	public UDHTTPResponse(Object dev) {
		super();
		if (dev instanceof UDProxyDevice) {
			device = (UDProxyDevice)dev;
		}
		
	}
	
	@Override
	public boolean hasSucceeded() { return opStat; }
	@Override
	public Socket getSocket() {
		return s;
	}
	@Override
	public InputStream getInputStream() {
		return is;
	}
	@Override
	public OutputStream getOutputStream() {
		return os;
	}
	/**
	 * opStat is true only for 200; every other code is reported through Errors, and 200 clears the
	 * reported state.
	 */
	public void setStatus(int status) {
		this.status = status;
		this.opStat = status == 200;
		if (!opStat)
			Errors.showError(status, null,  device);
		else
			Errors.resetStatus();
	}
	/**
	 * Packages HTTP response to a class UDHTTPResponse
	 * 
	 * @param data  data from HTTP response
	 * 
	 */
	public static UDHTTPResponse parse(ByteArrayOutputStream data) {
		return parse(data, null);
	}
	/**
	 * Packages HTTP response to a class UDHTTPResponse
	 * 
	 * @param data  data from HTTP response
	 * 
	 */
	public static UDHTTPResponse parse(ByteArrayOutputStream data, Object device) {

		UDHTTPResponse resp	= new UDHTTPResponse(device);

		String sdata	= data.toString(); 

		// Index of the first body byte: for "HTTP/1.1 200 OK\r\n\r\n" the blank line starts at 15,
		// so the body starts at 19.
		int content_index = sdata.indexOf("\r\n\r\n") + 4;
		
		String header = null;
		try {
			header = sdata.substring(0, content_index - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringTokenizer st = new StringTokenizer(header, "\r\n");
		boolean is_text = true;

		while (st.hasMoreTokens()) {

			String line = st.nextToken();
			// Lines not starting with "HTTP" are header fields.
			if (!line.substring(0, 4).equalsIgnoreCase("HTTP")) {
				
				if (line.length() >= 15 
						&& line.substring(0, 15).equalsIgnoreCase("CONTENT-LENGTH:")) {
					resp.content_len = Integer.parseInt(line.substring(15).trim());
					
				} else if(line.length() >= 13 
						&& line.substring(0, 13).equalsIgnoreCase("CONTENT-TYPE:")) {
					String type = line.substring(13).trim();				
					// Content types starting with "text" or "application/soap+xml" fill body;
					// others fill bbody.
					if (!type.toLowerCase().startsWith("text") && 
							!type.toLowerCase().startsWith("application/soap+xml") ) {
						is_text = false;
					}
					
				} else if(line.substring(0, 4).equalsIgnoreCase("SID:")) {
					// The SID value keeps any space after the colon.
					resp.sid = line.substring(4);
				}

				continue;
			}

			// The code sits at characters 9 to 11, e.g. "HTTP/1.1 404 Not Found" gives 404; a
			// non-200 code stops header reading, so later Content-Length lines are not seen and no
			// body is taken.
			resp.setStatus(Integer.parseInt(line.substring(9, 12)));
			if (resp.status != 200) {

				break;
			}
		}

		// With no positive Content-Length no body is extracted.
		if (resp.content_len > 0) {

			// content_index is a character offset used as a byte offset; they agree while header
			// bytes are single-byte.
			int total = resp.content_len + content_index;
			// Only an exact match extracts the body; short or surplus data gives
			// INVALID_CONTENT_LENGTH, which also clears opStat.
			if (data.toByteArray().length == total) {
				try {
					if (is_text) {
						resp.body = new String(data.toByteArray(), content_index, resp.content_len);

					} else {
						resp.bbody = new byte[resp.content_len];

						System.arraycopy(data.toByteArray(), content_index, resp.bbody, 0, resp.content_len);
					}
				} catch(Exception x){
					x.printStackTrace();
				}
			} else {
				resp.setStatus(INVALID_CONTENT_LENGTH);
			}
		}
		return resp;
	}
	
	/**
	 * @param data  data received so far
	 * @return true once data holds the whole header and the body that its Content-Length gives
	 */
	public static boolean isComplete(ByteArrayOutputStream data) {
		// E.g. a 19-byte header with Content-Length 5 completes at 24 bytes; with no
		// Content-Length the length is -1, so the header alone completes.
		String sdata = data.toString();
		int content_index = sdata.indexOf("\r\n\r\n") + 4;
		if (content_index < 4) return false;
		return data.size() >= content_index + UDHTTPUtil.parseHTTPHeader(sdata.substring(0, content_index)).getContentLen();
	}

	/**
	 * Text bodies are returned as bytes in the platform default charset; null when neither body is
	 * set.
	 */
	public Object getBody() {
		if (bbody != null) return bbody;
		return body == null ? null : body.getBytes();
	}
	/**
	 * @return the content length, or -1 if unknown
	 */
	public int getContentLen() {
		return content_len;
	}
	/**
	 * @param newContentLen the content length
	 */
	public void setContentLen(int newContentLen) {
		content_len = newContentLen;		
	}



}
