// Stand-in for the push service between the bank and the phone (Firebase Cloud Messaging's servers can't be had here).
package stubs.bank;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The pushes that the bank stand-in sent to the phone and the push service has not delivered yet,
 * the oldest first; the host (the start) takes them and hands each to the app's messaging service.
 */
public final class Pushes {

	private static final Queue<Map<String, String>> SENT = new ConcurrentLinkedQueue<>();

	private Pushes() {
	}

	/** The bank sends a push with this data (e.g. "text"). */
	public static void send(Map<String, String> data) {
		// Pushes wait here until the host polls next(). Nothing reaches a device on its own, as it
		// would through Firebase Cloud Messaging.
		SENT.add(data);
	}

	/** The oldest push not yet delivered, or null. */
	public static Map<String, String> next() {
		return SENT.poll();
	}
}
