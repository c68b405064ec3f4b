/*
 * Provides an output stream that drops every byte written to it, plus a factory that wraps one in
 * a PrintWriter.
 */
package ru.ZalteVio.JCP.tools;

import java.io.OutputStream;
import java.io.PrintWriter;

public class DiscardingOutputStream extends OutputStream
{
  public static PrintWriter createDiscardingWriter()
  {
    return new PrintWriter(new DiscardingOutputStream());
  }

  public DiscardingOutputStream()
  {
    super();
  }

  @Override
  public void write(int oneByte)
  {
  }
}
