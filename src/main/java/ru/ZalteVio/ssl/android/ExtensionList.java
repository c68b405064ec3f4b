/*
 * Holds the ordered handshake extensions, either parsed from handshake input or built up with add,
 * and writes them back behind a 16-bit length prefix. cachedLength counts that 2-byte prefix plus
 * every extension's getLength, and add sets it to -1 so computeLength recomputes it.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLProtocolException;

final class ExtensionList {

	private int cachedLength;

	private List extensions;

	ExtensionList(HandshakeInput h, boolean flag50ServerHello)
			throws IOException {

		int i = h.getInt16();
		Extension extension = null;
		ExtensionType t = null;

		extensions = new ArrayList();

		// The cached length includes the 2-byte list prefix, and the loop stops once the remaining
		// byte count i reaches zero or less.
		for (cachedLength = i + 2; i > 0;) {

			int j = h.getInt16();
			int k = h.getInt16();
			t = ExtensionType.valueOf(j);

			if (t == ExtensionType.SERVER_NAME) {

				extension = new ServerNameExtension(h, k);

				
			} else if (t == ExtensionType.SIGNATURE_ALGORITHMS) {

				extension = new SignatureAlgorithmsExtension(h, k);
				
			} else if (t == ExtensionType.MAX_FRAGMENT_LENGTH) {

				extension = new MaxFragmentExtension(h, k);
				
			} else if (t == ExtensionType.SESSION_TICKET) {

				extension = new SessionTicketExtension(h, k);
				SessionTicketExtension.setServerHelloFlag((SessionTicketExtension) extension, flag50ServerHello);
				
			} else {

				extension = new UnknownExtension(h, k, t);
				
			}

			extensions.add(extension);

			// extension body plus its 4-byte type and length header
			i -= (k + 4);

		}

		// A negative remainder means the last extension overran the declared total: a total of 10
		// with one 8-byte body leaves 10 - 12 = -2.
		if (i != 0) {

			throw new SSLProtocolException("Error parsing extensions: extra data");
			
		}

	}

	ExtensionList() {

		// This shared empty list cannot be added to, so add swaps in a new ArrayList first.
		extensions = Collections.emptyList();

	}

	List getExtensions() {

		return extensions;
	}

	/**
	 * Returns the first extension of the given type, or null if there is none.
	 */
	Extension getExtension(ExtensionType e) {

		Extension extension = null;
		Iterator iterator = extensions.iterator();

		while (iterator.hasNext()) {

			Extension extension1 = (Extension) iterator.next();
			if (extension1.type != e)
				continue;
			extension = extension1;
			break;

		}

		return extension;
	}

	void write(HandshakeOutput h) throws IOException {

		int i = computeLength();

		// An empty list writes nothing at all, not even a zero length.
		if (i == 0)
			return;

		// The prefix does not count itself: extensions totalling 14 bytes give computeLength 16,
		// and 14 is written.
		i -= 2;
		h.writeUint16(i);

		for (Iterator iterator = extensions.iterator(); iterator.hasNext(); ((Extension) iterator.next()).write(h))
			;

	}

	void add(Extension extension) {

		if (extensions.isEmpty())
			extensions = new ArrayList();
		extensions.add(extension);
		cachedLength = -1;

	}

	int computeLength() {

		if (cachedLength >= 0)
			return cachedLength;

		if (extensions.isEmpty()) {

			cachedLength = 0;
			
		} else {

			cachedLength = 2;
			Extension extension;
			
			for (Iterator iterator = extensions.iterator(); iterator.hasNext(); cachedLength += extension.getLength())
				extension = (Extension) iterator.next();
		}

		return cachedLength;

	}

}
