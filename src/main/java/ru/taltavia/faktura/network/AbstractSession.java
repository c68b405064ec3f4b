/*
 * Holds one session per process in static volatile fields that any thread may read. setSessionId
 * also restarts the clock, and updateLastUpdateSessionTime restarts it at each exchange.
 * isSessionExpired compares the time elapsed since then with sessionTime. After clearSession there
 * is no id, so the session never counts as expired. The nested interfaces let screens say how they
 * behave without a session.
 */
package ru.taltavia.faktura.network;

import android.os.SystemClock;

/**
 * The server session as the network layer sees it: its id, sent with the requests, and the time
 * of the last exchange, from which its expiry is counted.
 */
public abstract class AbstractSession {

	/** A session with no exchange for this long is over (the server's default). */
	public static final long DEFAULT_SESSION_TIME = 10 * 60 * 1000L;

	private static volatile String sessionId;
	/**
	 * In milliseconds.
	 */
	private static volatile long sessionTime = DEFAULT_SESSION_TIME;
	/**
	 * An elapsedRealtime reading: it keeps counting through deep sleep and does not move when the
	 * wall clock is changed.
	 */
	private static volatile long lastUpdateSessionTime;

	public static String getSessionId() {
		return sessionId;
	}

	protected static void setSessionId(String id) {
		sessionId = id;
		updateLastUpdateSessionTime();
	}

	public static long getSessionTime() {
		return sessionTime;
	}

	protected static void setSessionTime(long time) {
		// A value of zero or less falls back to the default of 10 minutes.
		sessionTime = time > 0 ? time : DEFAULT_SESSION_TIME;
	}

	/**
	 * Called at each exchange with the server: the session time starts again.
	 */
	public static void updateLastUpdateSessionTime() {
		lastUpdateSessionTime = SystemClock.elapsedRealtime();
	}

	/**
	 * True when a session exists and the session time has passed since the last exchange.
	 */
	protected static boolean isSessionExpired() {
		// The test is strictly greater than, so the session is still alive exactly sessionTime
		// after the last exchange. With no id the result is always false.
		return sessionId != null && SystemClock.elapsedRealtime() - lastUpdateSessionTime > sessionTime;
	}

	protected static void clearSession() {
		sessionId = null;
		// Resetting to 0 leaves no stale timestamp behind for the next setSessionId, which sets a
		// fresh one anyway.
		lastUpdateSessionTime = 0;
	}

	/**
	 * A screen that can be shown without a session.
	 */
	public interface AvailableHost {
		boolean availableWithoutSession();
	}

	/**
	 * A screen of the sign-in flow: it says whether an expired session must not reset it.
	 */
	public interface ResetHost {
		boolean noNeedResetWhenResumeAndSessionExpired();
	}
}
