/*
 * Looks up one property as a privileged action, reading java.security properties when the security
 * flag is set and system properties otherwise, and returns the default when the lookup gives null.
 */
package ru.ZalteVio.JCP.Util;

import java.security.PrivilegedAction;
import java.security.Security;

public class GetPropertyAction implements PrivilegedAction {
	private boolean theSecurity = false;
	private String theProp;
	private String defaultVal;

	public GetPropertyAction(String theProp, String defaultVal, boolean security) {
		this.theProp = theProp;
		this.defaultVal = defaultVal;
		this.theSecurity = security;
	}

	/**
	 * This constructor leaves defaultVal null, so run returns null for an unset property.
	 */
	public GetPropertyAction(String theProp, boolean security) {
		this.theProp = theProp;
		this.theSecurity = security;
	}

	@Override
	public Object run() {
		String value;
		if (theSecurity) {
			value = Security.getProperty(theProp);
		} else {
			value = System.getProperty(theProp);
		}

		return (value == null) ? defaultVal : value;
	}
}
