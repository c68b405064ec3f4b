/*
 * Runs as a privileged action to read where JCPAsnInstaller was loaded from, returning that code
 * source URL or null when there is none.
 */
package ru.ZalteVio.JCP.Install;

import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;

final class AsnLocationAction
  implements PrivilegedAction
{
  @Override
  public Object run()
  {
    ProtectionDomain protectionDomain = JCPAsnInstaller.class.getProtectionDomain();
    CodeSource codeSource = protectionDomain.getCodeSource();

    return codeSource != null ? codeSource.getLocation() : null;
  }
}
