/*
 * Privileged action that returns, as a string, the year of the modification time of the first
 * entry in the JAR that holds the given class. It falls back to a fixed default year string when
 * there is no JAR or any step throws.
 */
package ru.ZalteVio.JCP.tools;

import java.security.PrivilegedAction;
import java.util.Calendar;
import java.util.Date;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

final class JarYearReader implements PrivilegedAction {

	final Class jarClass;

	JarYearReader(Class jarClass) {
		this.jarClass = jarClass;
	}

	public Object run() {
		try {
			JarFile jar = JarChecker.getJAR(jarClass);
			if (jar != null) {
				ZipEntry e =
					(ZipEntry) jar.entries().nextElement();
				// Calendar.getInstance uses the default time zone, so the year follows the local
				// clock of the running machine.
				Calendar date = Calendar.getInstance();
				date.setTime(new Date(e.getTime()));
				return String.valueOf(date.get(Calendar.YEAR));
			}
		} catch (Exception e) {
		}
		return "2010";
	}
}
