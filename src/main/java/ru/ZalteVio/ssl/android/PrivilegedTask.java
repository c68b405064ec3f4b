/*
 * Runs a privileged action while holding the owning connection's taskLock, using the access
 * control context that lock supplies. A checked or runtime exception is stored in the owner's
 * taskException rather than thrown, and the owner's pending-task fields are then cleared.
 */
package ru.ZalteVio.ssl.android;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

class PrivilegedTask implements Runnable {

	private PrivilegedExceptionAction action;
	final ConnectionImpl owner;
	
	PrivilegedTask(ConnectionImpl c, PrivilegedExceptionAction a)
	{

		owner = c;
		action = a;
		
	}

	@Override
	public void run()
	{

		synchronized (owner.taskLock)
		{

			try
			{

				AccessController.doPrivileged(action, owner.taskLock.getAccessControlContext());

			} catch (PrivilegedActionException pae)
			{

				owner.taskException = pae.getException();

			} catch (RuntimeException runtime)
			{

				owner.taskException = runtime;

			}

			owner.pendingTask = null;
			owner.taskPending = false;

		}

	}

}
