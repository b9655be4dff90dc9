/*
 * Drives WebApiSecurity against a test XML configuration: reading an application's settings,
 * decrypting only its listed fields, and checking a request's encrypted RNO time and IP against
 * the current time and the caller's address. Each result is either the decrypted URL or an error
 * message.
 */
package com.garlevel.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.w3c.dom.Node;

public class WebApiSecurityTest {

	private static final String CONFIG = "src/test/resources/TestConfiguration.xml";

	/**
	 * Holds the last URL built by validate, so a test can compare a result against it.
	 */
	private String url;

	/**
	 * Stdout is swapped for a buffer during the call, and the finally block restores it and
	 * asserts nothing was printed.
	 */
	private String validate(String application, long time, String clientIP)
			throws Exception {
		String rno = DataEncryption.encrypt(String.valueOf(time));
		String ip = DataEncryption.encrypt("127.0.0.1");
		url = "Application=" + application + "&DC.AccountNumber="
				+ DataEncryption.encrypt("21232454568") + "&RNO=" + rno + "&IP=" + ip;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			return WebApiSecurity.validateAndDecrypt(CONFIG, application, rno,
					ip, url, clientIP);
		} finally {
			System.setOut(out);
			assertEquals("", printed.toString());
		}
	}

	@Test
	public void readsApplicationSettings() throws Exception {
		Node appNode = WebApiSecurity.getApplicationPropValue(CONFIG,
				"cheque retrieval");
		assertEquals("300000", WebApiSecurity.getTagValue(appNode, "Time-Slice"));
		assertEquals("", WebApiSecurity.getTagValue(appNode, "Missing"));
		assertNull(WebApiSecurity.getApplicationPropValue(CONFIG, "Unknown"));
	}

	@Test
	public void decryptsOnlyConfiguredFields() throws Exception {
		Node appNode = WebApiSecurity.getApplicationPropValue(CONFIG, "Plain");
		String url = "Name=x&DC.AccountNumber=" + DataEncryption.encrypt("42");
		// The test expects the account number decrypted and each field followed by an ampersand,
		// including the last.
		assertEquals("Name=x&DC.AccountNumber=42&",
				WebApiSecurity.decryptEncryptedFields(appNode, url));
	}

	@Test
	public void validatesTimeAndIP() throws Exception {
		long now = System.currentTimeMillis();
		assertEquals("Application=Cheque Retrieval&DC.AccountNumber=21232454568&RNO="
				+ now + "&IP=127.0.0.1&", validate("Cheque Retrieval", now, "127.0.0.1"));
		assertEquals("IP Mismatch : URLIP127.0.0.1 HOSTIP :127.0.0.2",
				validate("Cheque Retrieval", now, "127.0.0.2"));
		// An RNO 600000 ms old is expected to fall outside the allowed time window.
		assertTrue(validate("Cheque Retrieval", now - 600000, "127.0.0.1")
				.startsWith("Time Lapsed : "));
		// For Plain the test expects the URL back unchanged, with its fields still encrypted,
		// despite the mismatched IP.
		String result = validate("Plain", now, "127.0.0.2");
		assertEquals(url, result);
	}

	@Test
	public void mainCatchesItsIPMismatch() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			WebApiSecurity.main(new String[] { "src/main/resources/ApplicationConfiguration.xml" });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains(
				"SUCCESSIP Mismatch : URLIP127.0.0.1 HOSTIP :192.168.73.54"));
	}
}
