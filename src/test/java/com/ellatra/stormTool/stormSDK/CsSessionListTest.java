/*
 * Builds fully populated sessions and checks that a session list survives writing to JSON and
 * reading back. A second test checks that a malformed entry makes fromJSON return false and leaves
 * no session behind.
 */
package com.ellatra.stormTool.stormSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CsSessionListTest {

	/**
	 * end is one hour (3,600,000 ms) after start and created 1 s before it; for example, start
	 * 1700000000000 gives end 1700003600000.
	 */
	private static CsSession session(String id, long start, String acl, String users) {
		CsSession s = new CsSession();
		s.setId(id);
		s.setTitle("Session " + id);
		s.setStart(start);
		s.setEnd(start + 3600000L);
		s.setCreated(start - 1000L);
		s.setViewACL(acl);
		s.setAdminACL("admin");
		s.setResources("cam1;vnc1");
		s.setUsers(users);
		s.setSessionKey("key-" + id);
		s.setControl("MouseKeyACL=alice");
		return s;
	}

	@Test
	public void jsonReadAndWrittenBackGivesTheSameSessions() {
		CsSessionList list = CsSessionList.makeEmpty();
		CsSession s1 = session("s1", 1700000000000L, "alice;bob", "alice;bob;carol");
		CsSession s2 = session("s2", 1700000500000L, "carol", "dave");
		list.setSession(s1);
		list.setSession(s2);

		CsSessionList back = CsSessionList.make(list.toJSON());

		assertEquals(2, back.size());
		IsSession b1 = back.getSession("s1");
		assertEquals(1700000000000L, b1.getStart());
		assertEquals(1700003600000L, b1.getEnd());
		assertEquals("alice;bob", b1.getViewACL());
		assertEquals("alice;bob;carol", b1.getUsers());
		assertEquals("cam1;vnc1", b1.getResources());
		// Comparing the whole JSON also covers the fields that are not asserted one by one.
		assertEquals(s1.toJSON(), b1.toJSON());
		assertEquals(s2.toJSON(), back.getSession("s2").toJSON());
	}

	@Test
	public void malformedEntryFailsTheRead() {
		CsSessionList list = CsSessionList.makeEmpty();
		// The session's JSON is escaped so that it can be embedded as a string value for its id in
		// the list's JSON.
		String good = session("s1", 1L, "alice", "alice").toJSON().replace("\"", "\\\"");

		// The s2 value is not valid JSON, so the read fails.
		assertFalse(list.fromJSON("{\"s1\":\"" + good + "\",\"s2\":\"{not json\"}"));
		assertNull(list.getSession("s2"));
		// A JSON array is not a session, so make returns null.
		assertNull(CsSession.make("[]"));
		// A top level that is no object leaves the list as it was, and so did the bad entry.
		assertFalse(list.fromJSON("[]"));
		// A size of 0 shows that neither failed read kept anything, not even the good s1 entry.
		assertEquals(0, list.size());
	}
}
