package com.telrenix.soap;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class UDHTTPUtilTest {
	@Test
	public void basicCredentialsHeader() {
		assertEquals("Authorization: Basic YWRtaW46YWRtaW4=\r\n", UDHTTPUtil.getAuthenticationHeader("admin", "admin"));
		assertNull(UDHTTPUtil.getAuthenticationHeader(null, "admin"));
	}
}
