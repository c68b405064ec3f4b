/*
 * Verifies the file digests listed in the inherited options map, where each key is a path relative
 * to the APK location and each value is the expected digest as a hex string, checked through
 * CSPIntegrity.
 */
package ru.alrotia.ACSP.tools.integrity;

import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import ru.alrotia.ACSP.tools.common.HexString;
import ru.alrotia.ACSP.tools.config.PropertyFile;

class ItemDigestChecker extends PropertyFile {

	public ItemDigestChecker(ACSPIntegrity acspIntegrity, ResourceBundle rest) {
		super(rest);
	}

	// True only if there is at least one item and every item's digest matches.
	final boolean checkDigests(String apkFileName) {
		Log.d("ACSP", "Check digests of the all items.");
		Iterator iter = options.keySet().iterator();
		boolean result = true;
		int checkedFilesCount = 0;
		while (iter.hasNext()) {
			String key = (String) iter.next();
			String valueEncodedHex = (String) options.get(key);
			Log.d("ACSP", "Verify file item: " + key + ", its digest: " + valueEncodedHex);
			checkedFilesCount++;
			String fileName = apkFileName + File.separator + key;
			boolean digestOK = verifyDigest(valueEncodedHex, fileName);
			// Once any item fails, result stays false, but the loop still verifies and logs every
			// remaining item.
			if (result && digestOK) continue;
			result = false;
		}
		return checkedFilesCount > 0 && result;
	}

	private boolean verifyDigest(String valueStringEncodedHex1, String fileName) {
		try {
			Log.d("ACSP", "Convert digest: " + valueStringEncodedHex1);
			byte[] valueBytes = HexString.decodeHexBytes(valueStringEncodedHex1);
			Log.d("ACSP", "Check digest.");
			// Only a return code of 0 counts as a match, and any non-zero code is treated as a
			// mismatch.
			int res = CSPIntegrity.check(32801, valueBytes, fileName);
			Log.d("ACSP", "Check code: " + res);
			return res == 0;
		}
		catch (Exception e) {
			Log.e("ACSP", e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * Returns the options entries, each pairing a relative item path with its hex digest.
	 */
	public Set getItems() {
		return options.entrySet();
	}
	
}
