/*
 * One manifest section, kept as a name line and a value line, with byte values turned into text by
 * the checker's encoder. writeSection writes both lines in UTF-8, followed by the blank line that
 * ends the section.
 */
package ru.ZalteVio.JCP.tools;

import java.io.IOException;
import java.io.OutputStream;

class ManifestSection {

	private static final String UTF8 = "UTF-8";

	private final String name;
	private final String value;

	ManifestSection(JarChecker checker, String name, String value) {
		this.name = name;
		this.value = value;
	}

	ManifestSection(JarChecker checker, String name, byte []value) {
		this.name = name;
		this.value = checker.encoder.encode(value);
	}

	public void writeSection(OutputStream out) throws IOException {
		out.write(name.getBytes(UTF8));
		out.write('\n');
		out.write(value.getBytes(UTF8));
		out.write('\n');
		out.write('\n');
	}

	/**
	 * Sections are equal when both name and value match; any argument that is not a
	 * ManifestSection, including null, gives false.
	 */
	public boolean equals(Object obj) {
		boolean result = obj == this;
		if (obj instanceof ManifestSection) {
			result = name.equals(((ManifestSection)obj).name) &&
				value.equals(((ManifestSection)obj).value);
		}
		return result;
	}
}
