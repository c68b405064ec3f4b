/*
 * Privileged action that opens a connection to the stored URL, letting any exception propagate to
 * doPrivileged.
 */
package ru.ZalteVio.JCP.tools;

import java.net.URL;
import java.security.PrivilegedExceptionAction;

final class UrlConnectionAction implements PrivilegedExceptionAction
{
  final URL url;

  UrlConnectionAction(URL url)
  {
    this.url = url;
  }

  public Object run() throws Exception
  {
    return url.openConnection();
  }
}
