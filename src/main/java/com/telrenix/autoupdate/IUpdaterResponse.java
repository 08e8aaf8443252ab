/*
 * Result of a transfer request: a success flag, plus the socket and streams that doUpdate sends
 * the image over.
 */
package com.telrenix.autoupdate;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public interface IUpdaterResponse {
	
	public boolean hasSucceeded();
	
	public Socket getSocket();
	
	public InputStream getInputStream();
	
	public OutputStream getOutputStream();

}
