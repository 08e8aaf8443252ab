/*
 * Starts a controller program from stubs/ as a separate Java process, records every line it
 * prints, feeds it lines on its standard input and stops it on close. The constructor returns only
 * after the process prints a line starting with ready.
 */
package com.torriren.isy.jsdk.insteon;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Runs a stand-in from stubs/ as a process (on a free port unless one is given) and keeps the lines it
 * prints.
 */
public class StandIn implements AutoCloseable {
	public static final String UDN = "uuid:02:00:0a:d2:00:02";
	public final int port;
	public final Vector<String> lines = new Vector<String>();
	private final Process process;

	public StandIn(String... options) throws Exception {
		this("StandInController", 0, new String[0], options);
	}

	public StandIn(String program, int port, String[] prefix, String... options) throws Exception {
		if (port == 0) {
			// Binds a free port and releases it at once, so that its number can be handed to the
			// process.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
		}
		this.port = port;
		List<String> cmd = new ArrayList<String>(Arrays.asList(prefix));
		// The current JVM runs the source file directly. The prefix, if any, wraps this command,
		// and the port comes before the options.
		cmd.addAll(Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/" + program + ".java", Integer.toString(port)));
		cmd.addAll(Arrays.asList(options));
		// Standard error is merged into the recorded lines.
		process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		Thread reader = new Thread() {
			public void run() {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					String line;
					while ((line = r.readLine()) != null) lines.add(line);
				} catch (Exception e) {}
			}
		};
		// A daemon thread, so the reader never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
		if (!saw("ready", 30000)) throw new IllegalStateException("stand-in did not start: " + lines);
	}

	public String url() {
		return "http://127.0.0.1:" + port;
	}

	public boolean saw(String prefix, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// The do-while checks once even when millis is 0.
		do {
			synchronized (lines) {
				for (String l : lines) if (l.startsWith(prefix)) return true;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	public void send(String line) throws Exception {
		OutputStream out = process.getOutputStream();
		out.write((line + "\n").getBytes());
		out.flush();
	}

	public void close() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
