/*
 * Thread that calls setNewLicense on the given license and logs any exception through JCPLogger
 * instead of letting it end the thread.
 */
package ru.ZalteVio.JCP.tools;

class LicenseUpdateThread extends Thread {
	
	final License license;
	
	LicenseUpdateThread(License license) {
		this.license = license;
	}

	public void run() {
		try {
			license.setNewLicense();
		} catch (Exception e) {
			JCPLogger.error(e);
		}
	}

}
