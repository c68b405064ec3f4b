/*
 * Privileged action that expands LocalMutex.pathTemplate with PropertyExpander and passes the
 * result, together with the resource name, to ResourceReader.read. Expansion and I/O failures
 * propagate to the caller.
 */
package ru.ZalteVio.JCP.tools;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;

final class ExpandedResourceReader implements PrivilegedExceptionAction {

	// Resource
	final String resourceName;

	ExpandedResourceReader(String resourceName) {
		this.resourceName = resourceName;
	}

	public Object run() throws ExpandException, IOException  {
		return
			ResourceReader.read(
				PropertyExpander.expand(LocalMutex.pathTemplate),
				// Resource name
				resourceName);
	}
}
