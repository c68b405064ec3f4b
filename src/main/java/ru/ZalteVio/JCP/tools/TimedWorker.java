/*
 * One timing thread for TimedRunner.timeThreads. start launches a thread named after this class
 * plus its index, which calls the owner's shared invokeTask repeats times and then sets finished,
 * the flag timeThreads polls.
 */
package ru.ZalteVio.JCP.tools;

public class TimedWorker implements Runnable
{
  final TimedRunner owner;
  public boolean finished;
  public Thread thread;
  public final int index;
  public final int repeats;

  public TimedWorker(final TimedRunner owner, final int index, final int reps)
  {
    super();
    this.owner = owner;
    finished = false;
    thread = null;
    this.index = index;
    repeats = reps;
  }

  public void start()
  {
    thread = new Thread(this);
    thread.setName(TimedWorker.class.getName() + index);
    thread.start();
  }

  /** Run the task repeats times, then mark the worker finished. */
  public void run()
  {
    for (int i = 0; i < repeats; i++)
      owner.invokeTask();
    finished = true;
  }
}
