/*
 * Privileged action that reads one main attribute from the manifest of the JAR that holds the
 * given class. It returns the default value when the manifest or the attribute is absent. When no
 * JAR is found, or any step throws, the result comes from JarChecker.getDefaultValueFromResources
 * instead. An opened JAR is closed in every case, and a failure to close it is ignored.
 */
package ru.ZalteVio.JCP.tools;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

final class ManifestAttributeReader implements PrivilegedAction {

	final String attributeName;
	final String defaultValue;
	final Class jarClass;

	ManifestAttributeReader(String defaultValue, Class jarClass, String attributeName) {
		this.defaultValue = defaultValue;
		this.jarClass = jarClass;
		this.attributeName = attributeName;
	}

	public Object run() {
		JarFile jar = null;
		String result = defaultValue;
		try {
			jar = JarChecker.getJAR(jarClass);
			if (jar != null) {
				Manifest manifest;
				manifest = jar.getManifest();
				if (manifest != null) {
					String value =
						manifest.getMainAttributes().getValue(attributeName);
					if (value != null)
						result = value;
				}
			} else {
				result =
					JarChecker.getDefaultValueFromResources(attributeName, defaultValue);
			}
		} catch (Exception e) {
			result =
				JarChecker.getDefaultValueFromResources(attributeName, defaultValue);
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
