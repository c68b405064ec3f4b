/*
 * Privileged action that loads a class by name, finds its jar through JarChecker.getJAR and
 * returns that jar's path. When baseNameOnly is set it returns only the part after the last
 * separator. Any failure yields null.
 */
package ru.ZalteVio.JCP.tools;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.jar.JarFile;

final class JarFileNameAction implements PrivilegedAction
{
  final String className;
  final boolean baseNameOnly;

  JarFileNameAction(final String className, final boolean baseNameOnly)
  {
    this.className = className;
    this.baseNameOnly = baseNameOnly;
  }

  public Object run()
  {
    String name = null;
    JarFile file = null;
    try
    {
      Class jcpClass = Class.forName(className);
      file = JarChecker.getJAR(jcpClass);
      if (file != null)
      {
        name = file.getName();
        if (baseNameOnly)
        {
          int i = name.lastIndexOf(File.separatorChar);
          if (i != -1)
            name = name.substring(i + 1);
        }
      }
    }
    catch (NoClassDefFoundError | Exception ignore)
    {
    }
    // Runs after the catch, so an opened jar is closed on both the success and the failure path.
    if (file != null)
    {
      try
      {
        file.close();
      }
      catch (IOException ignore)
      {
      }
    }
    return name;
  }
}
