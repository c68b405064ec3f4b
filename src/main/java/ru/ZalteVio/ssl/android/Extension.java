/*
 * Base for one handshake extension: each subclass gives its encoded length and writes itself to
 * handshake output.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;

abstract class Extension {

	final ExtensionType type;
	
	abstract int getLength();
	
	abstract void write(HandshakeOutput h)
			throws IOException;
	
	public abstract String toString();
	
	Extension(ExtensionType e)
	{
		type = e;
	}

}
