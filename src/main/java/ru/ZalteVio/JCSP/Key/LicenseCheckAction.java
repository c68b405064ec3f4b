/*
 * Runs the general license check as a privileged action; success returns null, failure propagates
 * as the thrown exception.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.PrivilegedExceptionAction;

import ru.ZalteVio.JCSP.JCSPLicense;

/**
 * Checks the license.
 */
class LicenseCheckAction implements PrivilegedExceptionAction
{
    LicenseCheckAction(AbstractKeySpec spec){
    }

    public Object run() throws Exception {
        new JCSPLicense().check();
        return null;
    }
}
