// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConcurrencyUtil {
  private ConcurrencyUtil() {
  }

  public static ThreadFactory newNamedThreadFactory(String name, boolean isDaemon, int priority) {
    AtomicInteger counter = new AtomicInteger();
    return r -> {
      Thread thread = new Thread(r, name + " " + counter.incrementAndGet());
      thread.setDaemon(isDaemon);
      thread.setPriority(priority);
      return thread;
    };
  }

  public static ExecutorService newSingleThreadExecutor(String name) {
    return Executors.newSingleThreadExecutor(newNamedThreadFactory(name, true, Thread.NORM_PRIORITY));
  }
}
