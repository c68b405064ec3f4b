/*
 * Adapts the owning connection's doPrivilegedWork to a PrivilegedExceptionAction; run delegates to
 * callOwner, which always returns null.
 */
package ru.ZalteVio.ssl.android;

import java.security.PrivilegedExceptionAction;

class PrivilegedCaller implements PrivilegedExceptionAction
{

	final ConnectionImpl owner;

	PrivilegedCaller(ConnectionImpl c)
	{
		owner = c;
	}

	public Void callOwner()
		throws Exception
	{
		owner.doPrivilegedWork();
		return null;
	}

	@Override
	public Object run()
		throws Exception
	{
		return callOwner();
	}
}
