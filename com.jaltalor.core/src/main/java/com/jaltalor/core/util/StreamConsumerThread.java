/*
 * Reads an input stream line by line and copies each line to an optional PrintStream, then waits
 * on an optional shared CyclicBarrier. The barrier lets the starting thread tell when all
 * consumers have reached the end of their streams. MakefileDatabase runs two of these, for a
 * process's standard output and error, and shares a three-party barrier with them.
 */
package com.jaltalor.core.util;

import com.jaltalor.core.Activator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * Thread task that prints input stream content into specified output stream.
 *
 */
public class StreamConsumerThread implements Runnable
{
  private InputStream inputStream;
  
  private PrintStream outStream;
  
  private CyclicBarrier barrier;
  
  public StreamConsumerThread(final InputStream inputStream,
                              final PrintStream outStream,
                              final CyclicBarrier barrier)
  {
    this.inputStream = inputStream;
    this.outStream = outStream;
    this.barrier = barrier;
  }
  
  @Override
  public void run()
  {
    // try-with-resources closes the reader and the stream it wraps. println writes each line with
    // the platform line separator, whatever ending it had in the input.
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
      String line;
      while ((line = reader.readLine()) != null) {
        // Stop without waiting on the barrier when interrupted
        if (Thread.currentThread().isInterrupted()) { return; }
        if (outStream != null) {
          outStream.println(line);
        }
      }
    }
    catch (final IOException e) {
      LoggerTool.INSTANCE.logWarning(Activator.getDefault(), e);
    }
    // The barrier is also reached after an IOException, so a party waiting on the barrier isn't
    // held up by this consumer failing.
    if (barrier != null) {
      try {
        barrier.await();
      }
      catch (final InterruptedException | BrokenBarrierException e) {
        LoggerTool.INSTANCE.logWarning(Activator.getDefault(), e);
      }
    }
  }
}
