package ru.taltavia.faktura.multibank.datamanager;

import java.util.HashSet;
import java.util.Set;

/**
 * The offers the client has opened during this sign-in.
 */
public class OffersHelper {

	private static final Set<String> SEEN = new HashSet<>();

	public static synchronized void add(String offerId) {
		SEEN.add(offerId);
	}

	public static synchronized void clearCache() {
		SEEN.clear();
	}
}
