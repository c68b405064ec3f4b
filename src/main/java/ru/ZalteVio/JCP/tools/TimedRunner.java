/*
 * Benchmarks a task by running it repeatedly, either in the calling thread or across several
 * TimedWorker threads, then logs the elapsed milliseconds. The task is either a given Runnable or
 * a no-argument method looked up by reflection and wrapped in MethodRunnable. Log lines go to
 * standard output when verbose is set. They also go to an in-memory stream once reset has created
 * it, and getOutput returns those bytes.
 */
package ru.ZalteVio.JCP.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

public class TimedRunner
{
  private static final String ENCODING = "UTF-8";
  private static final String NEWLINE = "\n";
  public boolean verbose = true;
  public ByteArrayOutputStream buffer = null;
  public PrintStream printStream = null;
  private final Runnable task;

  public TimedRunner(Runnable task)
  {
    super();
    this.task = task;
  }

  /**
   * getDeclaredMethod finds only methods declared in the class itself. If the class or method is
   * missing, the error is logged and task stays null; invokeTask then catches the resulting
   * NullPointerException and only logs it.
   */
  public TimedRunner(String className, String methodName)
  {
    Class clazz = null;
    try
    {
      clazz = Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      log(ex);
    }

    Method method = null;
    if (clazz != null)
    {
      try
      {
        method = clazz.getDeclaredMethod(methodName);
      }
      catch (NoSuchMethodException ex)
      {
        log(ex);
      }
    }

    if (method != null)
    {
      task = new MethodRunnable(this, method);
    }
    else
    {
      task = null;
    }
  }

  /**
   * Replaces any earlier buffer, discarding what it held; nothing is captured until this has been
   * called.
   */
  public void reset()
  {
    buffer = new ByteArrayOutputStream();
    printStream = new PrintStream(buffer);
  }

  public void timeRuns(int reps)
  {
    final long start = System.currentTimeMillis();

    for (int i = 0; i < reps; i++)
    {
      invokeTask();
    }

    final long end = System.currentTimeMillis();

    log("Time:" + (end - start));
  }

  public void timeThreads(final int threadCount, final int reps)
  {
    final long start = System.currentTimeMillis();

    final TimedWorker runner[] = new TimedWorker[threadCount];
    for (int i = 0; i < threadCount; i++)
      runner[i] =
        new TimedWorker(this, i, reps);

    for (int i = 0; i < threadCount; i++)
      runner[i].start();

    // Wait for threads to complete.
    int i;
    // Polls every 100 ms; the inner loop stops at the first unfinished worker, so i reaches
    // threadCount only when every finished flag is set.
    do
    {
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException ignore)
      {
      }
      for (i = 0; i < threadCount; i++)
        if (!runner[i].finished)
          break;
    } while (i != threadCount);

    final long end = System.currentTimeMillis();

    log("Time:" + (end - start));
  }

  public void log(Exception e)
  {
    log(e.toString());
    if (verbose)
    {
      e.printStackTrace();
    }
    final PrintStream stream = printStream;
    if (stream != null)
    {
      e.printStackTrace(stream);
    }
  }

  public void log(String s)
  {
    if (verbose)
    {
      System.out.println(s);
    }
    final PrintStream stream = printStream;
    if (stream != null)
    {
      stream.println(s);
    }
  }

  public void onProgress(int i)
  {
  }

  public byte[] getOutput()
  {
    ByteArrayOutputStream buffer = this.buffer;
    return buffer == null ? null : buffer.toByteArray();
  }

  public void runOnce()
  {
    invokeTask();
  }

  public void invokeTask()
  {
    try
    {
      task.run();
    }
    catch (Exception ex)
    {
      log(ex.toString());
    }
  }

}
