/*
 * Receives the result of the asynchronous security provider update and only logs it: info on
 * success, and an error carrying the code on failure.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

import ru.taltavia.faktura.utils.FakturaLog;

/**
 * Logs the outcome of updating the security provider.
 */
public class LogProviderInstallListener implements ProviderInstaller.ProviderInstallListener {

	private static final String TAG = "ProviderInstaller";

	@Override
	public void onProviderInstalled() {
		FakturaLog.i(TAG, "security provider is up to date");
	}

	@Override
	public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
		// errorCode is the services status code passed by ProviderInstaller.
		FakturaLog.e(TAG, "security provider update failed: " + errorCode);
	}
}
