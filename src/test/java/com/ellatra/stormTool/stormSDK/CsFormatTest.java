/*
 * Checks CsFormat's lenient parsing, partly through CsResource and PsSessionControl. Numbers that
 * do not parse give the caller's default. ";"-separated lists lose their blanks but keep repeats,
 * except for session keys. Addresses give a host, and port 0 when no numeric port is given.
 */
package com.ellatra.stormTool.stormSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class CsFormatTest {

	@Test
	public void badNumbersGiveTheirDefaults() {
		// Spaces around the number are trimmed; "12a" and null both fall back to 7.
		assertEquals(12, CsFormat.intFromString(" 12 ", 7));
		assertEquals(7, CsFormat.intFromString("12a", 7));
		assertEquals(7, CsFormat.intFromString(null, 7));
		assertEquals(0.25, CsFormat.doubleFromString("0.25", 1.0), 0);
		assertEquals(1.0, CsFormat.doubleFromString("quarter", 1.0), 0);
		// Times read from JSON: a number is taken, text that is no number gives the -1 default.
		CsResource r = CsResource.make("{\"id\":\"r1\",\"created\":5,\"modified\":\"soon\"}");
		assertEquals(5L, r.getCreated());
		assertEquals(-1L, r.getModified());
	}

	@Test
	public void listsSplitAndJoinRoundTrip() {
		CsResource r = new CsResource("r1");
		// Items are trimmed and the empty item between ";;" is dropped, but the second alice
		// stays; joining uses ";" with no spaces.
		r.setViewACL(" alice; bob;;alice ");
		assertEquals(Arrays.asList("alice", "bob", "alice"), r.getViewACLList());
		assertEquals("alice;bob;alice", r.getViewACL());
		// An empty string gives an empty list and joins back to "".
		r.setAdminACL("");
		assertEquals(Collections.emptyList(), r.getAdminACLList());
		assertEquals("", r.getAdminACL());

		// Only the session keys are read with the flag set: a key given twice is kept once.
		PsSessionControl c = new PsSessionControl("");
		c.setSessionKeys("k1;k2;k1");
		// Unlike the session keys, the repeated bob is kept.
		c.setKeyMouseACL("bob;bob");
		assertEquals(Arrays.asList("k1", "k2"), c.getSessionKeys());
		assertEquals(Arrays.asList("bob", "bob"), c.getKeyMouseACL());
		assertEquals("k1;k2", CsFormat.strFromList(c.getSessionKeys(), ";"));
		// A null list joins to "".
		assertEquals("", CsFormat.strFromList(null, ";"));
	}

	@Test
	public void addressesGiveHostAndPort() {
		assertEquals("localhost", CsFormat.hostNameIpFromAddress("localhost:5900"));
		assertEquals(5900, CsFormat.portFromAddress("localhost:5900"));
		// The scheme and the trailing slash are dropped from both host and port.
		assertEquals("host", CsFormat.hostNameIpFromAddress("vnc://host:5901/"));
		assertEquals(5901, CsFormat.portFromAddress("vnc://host:5901/"));
		assertEquals("host", CsFormat.hostNameIpFromAddress("vnc://host"));
		// Port 0 stands for both no port and a port that is not a number.
		assertEquals(0, CsFormat.portFromAddress("vnc://host"));
		assertEquals(0, CsFormat.portFromAddress("host:vnc"));
		// "0" counts as numeric, while a URL and null do not.
		assertTrue(CsFormat.identifyNumeric("0"));
		assertFalse(CsFormat.identifyNumeric("http://localhost:8080/video.mjpg"));
		assertFalse(CsFormat.identifyNumeric(null));
	}
}
