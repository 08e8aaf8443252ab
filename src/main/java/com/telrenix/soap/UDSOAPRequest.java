package com.telrenix.soap;

import com.telrenix.common.Constants;
import com.telrenix.resources.errormessages.Errors;
import com.telrenix.security.upnp.UPnPSecurity;
import com.telrenix.upnp.UDProxyDevice;

import java.net.InetSocketAddress;

/**
 * This class sends SOAP messages to the device. 
 * 
 */
 public class UDSOAPRequest
{
	private UDProxyDevice dev = null;

	private StringBuffer subscriptionHeaders = null;

	private AbstractHTTPRequest request = null;
		
	protected UDSOAPRequest(AbstractHTTPRequest request, UDProxyDevice dev) {
		super();
		this.request = request;
		this.dev = dev;
	}
	

	
	/**
	 * The headers come from the request without a blank line, so this method always closes them
	 * with CRLF CRLF, either alone or after the SOAPACTION line.
	 */
	private StringBuffer getHeader(int body_length, String soapAction) {
		
		
		StringBuffer header = request.getHeader(body_length, false);
		
		if(subscriptionHeaders != null) {
			header.append(subscriptionHeaders);
		}
		
		// A null action only adds the blank line that ends the headers.
		if(soapAction == null) {
			header.append("\r\n");
		} else {
			header.append("SOAPACTION:\"");
			header.append(dev.getServiceType());
			header.append('#');
			header.append(soapAction);
			header.append("\"\r\n\r\n");
		}		
		return header;
	}
	
	/**
	 * Set socket time out in millseconds
	 * 
	 * @param v timemout in millseconds
	 */
	public void setSocketTimeoutMillis(int v) {
		if(request != null) {
			request.setSocketTimeoutMillis(v);
		}
	}
	
	
	/**
	 * Subscribe to device state changes
	 * 
	 * @param keep_alive if true, the subscription reuses the current socket
	 * @param local_host local host address
	 * @param port port 
	 * 
	 * @return UDHTTPResponse response from the device
	 * 
	 * @see {@link #submit(StringBuffer, String, short, boolean, boolean)}
	 * @see {@link UDHTTPResponse}
	 */
	public UDHTTPResponse  subscribe(boolean keep_alive, String local_host, int port) {
		request.method = "SUBSCRIBE";
		// The headers are rebuilt on every call, so a later unsubscribe replaces them rather than
		// adding to them.
		subscriptionHeaders = new StringBuffer();
		subscriptionHeaders.append("CALLBACK:");
		// With keep_alive the callback tells the device to answer on the current socket instead of
		// connecting back to local_host:port.
		if(!keep_alive) {
			subscriptionHeaders.append("<http://");
			subscriptionHeaders.append(local_host);
			subscriptionHeaders.append(':');
			subscriptionHeaders.append(port);
			subscriptionHeaders.append(Constants.UD_EVENTING_URL);
			subscriptionHeaders.append('>');
		} else {
			subscriptionHeaders.append(Constants.SUBSCRIPTION_REUSE_SOCKET);
		}
		subscriptionHeaders.append("\r\n");
		subscriptionHeaders.append("NT:upnp:event\r\nTIMEOUT:Second-");
		subscriptionHeaders.append(Constants.UD_SUBSCRIPTION_DURATION); 
		subscriptionHeaders.append("\r\n");
		
		
		if(!request.isSSL()) {
			// Without SSL, a security level of 1 or more asks for signature type 2 and level 0
			// asks for none. With SSL, signing is never requested.
			short signtype = (dev.securityLevel >= UPnPSecurity.SECURITY_LEVEL_1) ? UPnPSecurity.SIGN_WITH_HMAC_KEY : UPnPSecurity.NO_SIGNATURE;		
			return submit( null, "Subscribe", signtype, false, keep_alive);
		} else {
			return submit( null, "Subscribe", UPnPSecurity.NO_SIGNATURE, false, keep_alive);
		}		
	}
	
	/**
	 * Unsubscribe from device state changes
	 * 
	 * @return UDHTTPResponse response from the device
	 * 
	 * @see {@link #submit(StringBuffer, String, short, boolean, boolean)}
	 * @see {@link UDHTTPResponse}
	 */
	public UDHTTPResponse unsubscribe() {
		request.method = "UNSUBSCRIBE";
		// This replaces any CALLBACK headers left by subscribe, so unsubscribe sends only SID.
		subscriptionHeaders = new StringBuffer( "SID:");
		subscriptionHeaders.append(dev.getSubscriptionID());
		subscriptionHeaders.append("\r\n");
		
		if(!request.isSSL()) {
			short signtype = (dev.securityLevel >= UPnPSecurity.SECURITY_LEVEL_1) ? UPnPSecurity.SIGN_WITH_HMAC_KEY : UPnPSecurity.NO_SIGNATURE;					
			return submit( null, "Unsubscribe", signtype , false, false);
		} else {
			return submit( null, "Unsubscribe", UPnPSecurity.NO_SIGNATURE, false, false);
		}		
	}
	
		
	/**
	 * Get SOAP envelope for a UPnP action
	 * 
	 * @param signatureType
	 * @param soapAction
	 * @param body
	 * @return SOAP envelope
	 */
	public StringBuffer getSOAPEnvelope(short signatureType, String soapAction, StringBuffer body) {
	
		StringBuffer soapEnvelope =  new StringBuffer("<s:Envelope>");
		StringBuffer soapBody = new StringBuffer("<s:Body>");
		
		soapBody.append( "<u:");
		soapBody.append(soapAction);
		soapBody.append(" xmlns:u=\"");
		soapBody.append(dev.getServiceType());
		soapBody.append( "\">");
		
		if(body != null) {
				soapBody.append(body); //get soap body
		}
		
		soapBody.append( "</u:");
		soapBody.append(soapAction);
		soapBody.append("></s:Body>");
		
		boolean isPubKeySigned = false;
		boolean sign = false;
		
		
		// A signature is made only when the device has a security level and signatureType is
		// greater than 0. Levels other than 1, 2 or 3 send nothing signed.
		if(dev.securityLevel != UPnPSecurity.NO_SECURITY) {
			if(signatureType > 0)  {
				
				if(dev.securityLevel == UPnPSecurity.SECURITY_LEVEL_3) {
					// At level 3, type 1 picks the public key signature; any other positive type
					// still signs, but not with the public key.
					isPubKeySigned = (signatureType == UPnPSecurity.SIGN_WITH_PUBLIC_KEY);
					sign = true;
				} else if(dev.securityLevel == UPnPSecurity.SECURITY_LEVEL_2 || dev.securityLevel == UPnPSecurity.SECURITY_LEVEL_1 ) {
					sign = true;
				}				
			}
			
			if(sign) {
				// The signature goes in front of the body inside the envelope, so it must be built
				// from the finished body.
				soapEnvelope.append(dev.upnpSecurity.sign(soapBody, isPubKeySigned, dev.securityLevel));				
			}
		}
		
		soapEnvelope.append( soapBody);
		soapEnvelope.append("</s:Envelope>\n");
		
		
		return soapEnvelope;
	}
	
	/**
	 * Submit a SOAP action to the device
	 * 
	 * @param body SOAP body
	 * @param soapAction UPnP action to submit
	 * @param signatureType signature type
	 * @param encrypt if true, SOAP body is encrypted
	 * @param keep_alive if true, establish a persistent connection
	 * @return UDHTTPResponse response from device.
	 * 
	 * @see {@link AbstractHTTPRequest#getServerResponse(StringBuffer, StringBuffer, boolean, UDProxyDevice)}
	 * 
	 */
	public UDHTTPResponse submit(
			StringBuffer body, 
			String soapAction, 
			short signatureType,  
			boolean encrypt, 
			boolean keep_alive) {
	
		// The header needs the envelope length, so the envelope is built first.
		StringBuffer soapEnvelope = getSOAPEnvelope(signatureType, soapAction, body);
		StringBuffer soapHTTPHeader =  getHeader(soapEnvelope.length(), soapAction);
	
			
		// Encryption wraps the whole first request, headers and envelope, as the body of a
		// DecryptAndExecute action. That action gets its own envelope, signature and header.
		if(encrypt && dev.securityLevel >= UPnPSecurity.SECURITY_LEVEL_2) {
			soapAction = "DecryptAndExecute";
			soapHTTPHeader.append(soapEnvelope); //encrypt this
			soapEnvelope = getSOAPEnvelope(signatureType, soapAction, dev.upnpSecurity.encrypt(soapHTTPHeader));
			soapHTTPHeader = getHeader(soapEnvelope.length(), soapAction);
		}
		
		UDHTTPResponse resp = request.getServerResponse(soapHTTPHeader, soapEnvelope, keep_alive, dev);
		try {
			// The socket and streams go to the response only while the request is still open. The
			// zero timeout lets later reads on that socket block without limit.
			if( resp != null && !request.closed) {
				resp.s =  request.getSocket();		
				resp.is =  request.is;
				resp.os =  request.os;
				resp.s.setSoTimeout(0); //reset
			}
		} catch (Exception e) {
			e.printStackTrace();
			Errors.showError(1050, "SOAPRequest:submit",  dev);
			// On failure the caller always receives a response with status -1, never null.
			if(resp == null) {
				resp = new UDHTTPResponse(-1,  dev);
			} else {
				resp.setStatus(-1);
			}
		}		
		return resp;
    }

	
	
	/**
	 * Create a UDSOAPRequest object
	 * 
	 * @param isSSL client uses SSL connection when SSL encryption is enabled on the server
	 * @param address InetAddress of the socket 
	 * @param method POST or SUBSCRIBE
	 * @param url_path eventing or control url
	 * @param httpCredentials HTTP Digest credentials
	 * @param dev UDProxyDevice
	 * 
	 * @return UDSOAPRequest
	 * 
	 * @see {@link AbstractHTTPRequest#create(boolean, InetSocketAddress, String, String,String)}
	 * @see {@link UDHTTPResponse}
	 */
	public static UDSOAPRequest  create(boolean isSSL, InetSocketAddress address,  String method, String url_path, String httpCredentials, UDProxyDevice dev ) {	
		 AbstractHTTPRequest request = AbstractHTTPRequest.create(isSSL,  address, method, url_path, httpCredentials);
		 return new UDSOAPRequest( request,  dev);		 
	}
	
}
