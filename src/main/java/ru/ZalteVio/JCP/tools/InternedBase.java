/*
 * Non-reentrant mutex built on the object's own monitor. lock waits while the flag is set, tryLock
 * returns false instead of waiting, and both unlock methods clear the flag and wake all waiters. A
 * second lock from the holding thread waits until some thread unlocks.
 */
package ru.ZalteVio.JCP.tools;

import ru.ZalteVio.JCP.KeyStore.MutexInterface;

public class InternedBase implements MutexInterface {

	private boolean locked = false;

	public synchronized void lock() throws Exception {
		if (locked) {
			while (true) {
				if (locked)
					wait();
				else
					break;
			}
		}
		locked = true;
	}

	public synchronized boolean tryLock() throws Exception {
		if (locked) {
			return false;
		}
		locked = true;
		return true;
	}

	public synchronized void unlock() throws Exception {
		locked = false;
		notifyAll();
	}

	public synchronized void unlockFinally() {
		locked = false;
		notifyAll();
	}
}
