package com.torriren.isy.jsdk.insteon;

import org.junit.jupiter.api.AfterEach;

/**
 * Holds the stand-in and the client of one test and stops both after it.
 */
public abstract class StandInTestBase {
	protected StandIn standIn;
	protected RecordingClient client;

	protected void connect(String... options) throws Exception {
		standIn = new StandIn(options);
		client = new RecordingClient();
		client.connect(standIn);
	}

	@AfterEach
	public void tearDown() throws Exception {
		if (client != null) client.stop();
		if (standIn != null) standIn.close();
	}
}
