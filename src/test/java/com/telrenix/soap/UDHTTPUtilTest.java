/*
 * Checks the HTTP helpers: the Basic authorization header line, the URL built for an IPv6 address,
 * parsing a response body from a buffered stream, and reading a keep-alive reply whose body
 * arrives late on a live loopback socket.
 */
package com.telrenix.soap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

public class UDHTTPUtilTest {
	@Test
	public void basicCredentialsHeader() {
		// A header is a full line ending in CRLF, and a null user name gives null instead of a
		// header.
		assertEquals("Authorization: Basic YWRtaW46YWRtaW4=\r\n", UDHTTPUtil.getAuthenticationHeader("admin", "admin"));
		assertNull(UDHTTPUtil.getAuthenticationHeader(null, "admin"));
	}

	@Test
	public void requestAddressAndResponseBody() throws Exception {
		// An IPv6 host must be bracketed so that its colons are not read as the port separator.
		assertEquals("http://[0:0:0:0:0:0:0:1]:8080/desc", AbstractHTTPRequest.create(false, new InetSocketAddress("::1", 8080), "/desc", null).getURL());
		byte[] text = "<name>Caf\u00e9</name>".getBytes();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + text.length + "\r\n\r\n").getBytes());
		data.write(text);
		assertEquals(new String(text), UDHTTPResponse.parse(data).body);
	}

	@Test
	public void keepAliveResponseSentInTwoParts() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread() {
				public void run() {
					try (Socket s = server.accept()) {
						s.getInputStream().read(new byte[1024]);
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 4\r\n\r\n".getBytes());
						// The second pause keeps the socket open after the body, so the client can
						// only finish by counting Content-Length bytes, not by waiting for the end
						// of the stream.
						Thread.sleep(300);
						s.getOutputStream().write("<a/>".getBytes());
						Thread.sleep(300);
					} catch (Exception e) {}
				}
			}.start();
			AbstractHTTPRequest request = AbstractHTTPRequest.create(false, (InetSocketAddress) server.getLocalSocketAddress(), "POST", "/services", null);
			UDHTTPResponse resp = request.getServerResponse(request.getHeader(0, true), null, true);
			assertEquals("<a/>", resp.body);
			request.close(0);
		}
	}
}
