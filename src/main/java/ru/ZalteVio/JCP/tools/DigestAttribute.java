/*
 * Holds one name/value attribute in manifest style, writes it as a "name: value" line, and can
 * decode a digest out of it when either part contains Digest-Manifest-Main-Attributes.
 */
package ru.ZalteVio.JCP.tools;

import java.io.IOException;
import java.io.OutputStream;

class DigestAttribute {

	private final String name;
	private final String value;

	DigestAttribute(JarChecker checker, String name, String value) {
		this.name = name;
		this.value = value;
	}

	DigestAttribute(JarChecker checker, String name, byte[] value) {
		this.name = name;
		// Byte values are kept as text produced by the checker's encoder.
		this.value = checker.encoder.encode(value);
	}

	private byte [] decodeAttributeValue(String attributeString)
		throws IOException {
		// Everything after the first colon is trimmed and passed to Decoder.decodeBuffer; a string
		// with no colon yields null.
		int pos = attributeString.indexOf(":");
		if (pos >= 0) {
			String digestValue = attributeString.substring( pos + 1).trim();
			Decoder b64 = new Decoder();
			return b64.decodeBuffer(digestValue);
		} else {
			return null;
		}
	}

	public void writeEntry(OutputStream out) throws IOException {
		out.write(name.getBytes("UTF-8"));
		out.write(": ".getBytes("UTF-8"));
		out.write(value.getBytes("UTF-8"));
		out.write('\n');
	}

	public byte[] getMainAttributesDigest()
		throws IOException {
		String s;
		// When the marker is in the name, the pair is rejoined as name:value so that the colon
		// split recovers the value. When the marker is in the value, the value must carry its own
		// colon.
		if (name.contains("Digest-Manifest-Main-Attributes"))
			s = name + ":" + value;
		else if (value.contains("Digest-Manifest-Main-Attributes"))
			s = value;
		else
			return null;
		return decodeAttributeValue(s);
	}
}
