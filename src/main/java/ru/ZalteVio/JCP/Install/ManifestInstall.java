/*
 * Command-line entry point that finds where ManifestInstall was loaded from and passes that
 * location to ShellInstaller with the full JCPInstaller install and jar sets, always as
 * "-install".
 */
package ru.ZalteVio.JCP.Install;

import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.util.prefs.BackingStoreException;

import ru.ZalteVio.Install.ArgumentException;
import ru.ZalteVio.Install.ShellInstaller;

public final class ManifestInstall
{
  private ManifestInstall()
  {
  }

  public static void main(String[] args)
    throws BackingStoreException, IOException, ArgumentException
  {
    // The location is null if the class has no code source.
    URL location = (URL)AccessController.doPrivileged(new ManifestLocationAction());

    ShellInstaller.makeAction(location, JCPInstaller.ALL_INSTALL, JCPInstaller.ALL_JARS, new String[] { "-install" });
  }
}
