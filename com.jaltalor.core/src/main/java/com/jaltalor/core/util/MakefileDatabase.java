package com.jaltalor.core.util;

import com.jaltalor.core.Activator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Makefile database.
 */
public class MakefileDatabase
{
  /**
   * Runs make on the targeted Makefile to print its database.
   * @param makefileLocation File location of the Makefile
   * @return always null
   * @throws FileNotFoundException 
   * @throws TimeoutException 
   */
  public static MakefileDatabase createDatabase(final File makefileLocation) throws IOException, TimeoutException
  {
    // Missing paths and directories are rejected before make is started.
    if (!makefileLocation.isFile()) { throw new FileNotFoundException(makefileLocation.toString()); }
    // -p prints make's database and -q runs no recipes, so the database comes out without building
    // anything.
    final ProcessBuilder pb = new ProcessBuilder("make", "-f", makefileLocation.getName(), "-pq", "all");
    // make runs in the Makefile's directory so that relative includes and paths resolve.
    pb.directory(makefileLocation.getParentFile());
    Process p = null;
    Thread stdInputThread = null;
    Thread errInputThread = null;
    try {
      p = pb.start();
      // Three parties: the two stream consumers plus this thread. The await returns once both
      // streams have reached end of input.
      final CyclicBarrier barrier = new CyclicBarrier(3);
      final ByteArrayOutputStream bInput = new ByteArrayOutputStream(1024);
      final ByteArrayOutputStream bError = new ByteArrayOutputStream(1024);
      stdInputThread = new Thread(new StreamConsumerThread(p.getInputStream(), new PrintStream(bInput), barrier),
                                  "Input Stream");
      errInputThread = new Thread(new StreamConsumerThread(p.getErrorStream(), new PrintStream(bError), barrier),
                                  "Error Stream");
      stdInputThread.start();
      errInputThread.start();
      // If the streams do not end within 30 seconds, a TimeoutException goes to the catch below,
      // which stops the consumers and kills make.
      barrier.await(30, TimeUnit.SECONDS);
      // Process exit gets a separate 30-second allowance after the streams close.
      if (!p.waitFor(30, TimeUnit.SECONDS)) { throw new TimeoutException(
                                                                          "Make did not finish in allocated time"); }
    }
    catch (BrokenBarrierException | InterruptedException e) {
      // An interruption or a broken barrier is logged, the consumers and make are stopped, the
      // interrupt status is kept, and the method still returns normally.
      LoggerTool.INSTANCE.logWarning(Activator.getDefault(), e);
      stdInputThread.interrupt();
      errInputThread.interrupt();
      p.destroy();
      if (e instanceof InterruptedException) { Thread.currentThread().interrupt(); }
    }
    catch (final TimeoutException e) {
      // Interrupt stream consumer threads
      stdInputThread.interrupt();
      errInputThread.interrupt();
      p.destroy();
      throw e;
    }
    return null;
  }
  
  /**
   * Constructor.
   */
  private MakefileDatabase()
  {
  }
}
