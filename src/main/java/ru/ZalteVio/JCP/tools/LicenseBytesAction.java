/*
 * Privileged action that reads the license's bytes from its preference node under getPrefName,
 * with null as the default.
 */
package ru.ZalteVio.JCP.tools;

import java.security.PrivilegedAction;

class LicenseBytesAction implements PrivilegedAction
{
  final AbstractLicense license;

  LicenseBytesAction(AbstractLicense license)
  {
    this.license = license;
  }

  public Object run()
  {
    return license.node.getByteArraySilent(license.getPrefName(), null);
  }
}
