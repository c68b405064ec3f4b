/*
 * Declares the integrity-check contract: run a check, read back the last status and date, list the
 * checked items, and compute digests for an APK.
 */
package ru.alrotia.ACSP.tools.integrity;

import java.util.List;

import ru.alrotia.ACSP.tools.common.CSPIntegrityConstants;

public interface IntegrityInterface extends CSPIntegrityConstants {

	public int check(boolean isZero);

	public int getLastStatus();

	public String getLastDate();

	public List getItems();

	public List getItems(String parent, String apkFileName, String push);

	public byte[] getApkDigest() throws Exception;

	public String getApkDigestItem(String apkFileName, String parent)
			throws Exception;

}
