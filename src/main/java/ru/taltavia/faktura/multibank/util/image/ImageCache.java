/*
 * Holds a process-wide set of picture folders marked stale. setCacheExpires adds a mark, and
 * takeExpired consumes it, so one mark makes only the next check of that folder bypass the caches.
 */
package ru.taltavia.faktura.multibank.util.image;

import java.util.HashSet;
import java.util.Set;

/**
 * Folders of the server's pictures whose cached copies are out of date: their pictures are loaded
 * again once.
 */
public class ImageCache {

	private static final Set<String> EXPIRED = new HashSet<>();

	public static synchronized void setCacheExpires(String folder) {
		if (folder != null) {
			EXPIRED.add(folder);
		}
	}

	/**
	 * The folder's pictures must be loaded again; the mark is taken off.
	 */
	static synchronized boolean takeExpired(String folder) {
		// remove returns true only when the folder was marked, so the first caller to check a
		// folder takes the mark and later checks return false.
		return folder != null && EXPIRED.remove(folder);
	}
}
