/*
 * Checks the session state that Session.parse reads from a server object, as time passes on
 * Robolectric's clock. Each test starts from resetSession. The expiry counts from the last
 * exchange that AbstractSession.updateLastUpdateSessionTime records, and reset keeps the instance
 * id.
 */
package ru.taltavia.faktura.multibank.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.network.AbstractSession;

/**
 * The session as the server hands it over, its time counted from the last exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Before
	public void noSession() {
		Session.resetSession();
	}

	@After
	public void end() throws Exception {
		AppProcess.end();
	}

	@Test
	public void aSessionEndsWhenItsTimePassesWithoutAnExchange() throws Exception {
		Session.parse(new JSONObject("{\"sessionId\":\"s1\",\"session\":{\"sessionId\":\"s1\",\"sessionTime\":60,"
				+ "\"registration\":false,\"instanceId\":\"device-1\"}}"));
		assertTrue(Session.logged());
		assertEquals("device-1", Session.getInstanceId());

		// With a session time of 60 s: 50 s pass and an exchange renews the session; 50 s more
		// leave 50 s since it, still inside 60. A further 11 s make 61 s and the session expires,
		// after which it no longer counts as logged in.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
		AbstractSession.updateLastUpdateSessionTime();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
		assertTrue(Session.logged());
		assertFalse(Session.expired());

		ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
		assertTrue(Session.expired());
		assertFalse(Session.logged());

		// the logout that follows
		Session.resetSession();
		// Reset clears the session id and the expired state, but the instance id survives.
		assertFalse(Session.expired());
		assertFalse(Session.logged());
		assertNull(Session.getSessionId());
		assertEquals("device-1", Session.getInstanceId());
	}

	@Test
	public void aRegistrationSessionIsSentButIsNoSignIn() throws Exception {
		// registration true keeps the session id but does not count as a sign-in.
		Session.parse(new JSONObject("{\"session\":{\"sessionId\":\"r1\",\"registration\":true,\"instanceId\":\"null\"}}"));
		assertEquals("r1", Session.getSessionId());
		assertFalse(Session.logged());
		// no session time given: the default one
		ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
		assertFalse(Session.expired());
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		// 9 minutes do not expire it and 11 do, so the default time lies between them.
		assertTrue(Session.expired());
	}
}
