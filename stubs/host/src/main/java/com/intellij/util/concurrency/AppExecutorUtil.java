// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The application's pooled threads: a growing pool of daemon threads, and a scheduler. */
public final class AppExecutorUtil {
  private static final ExecutorService POOL = Executors.newCachedThreadPool(factory("ApplicationImpl pooled thread"));
  /**
   * Delayed tasks run on these two scheduler threads themselves, unlike the IDE, whose scheduler
   * hands each due task to the pooled threads.
   */
  private static final ScheduledThreadPoolExecutor SCHEDULER = new ScheduledThreadPoolExecutor(2, factory("Scheduled thread"));

  static {
    SCHEDULER.setRemoveOnCancelPolicy(true);
  }

  private AppExecutorUtil() {
  }

  static ThreadFactory factory(String name) {
    AtomicInteger count = new AtomicInteger();
    return r -> {
      Thread thread = new Thread(r, name + " " + count.incrementAndGet());
      thread.setDaemon(true);
      return thread;
    };
  }

  public static ExecutorService getAppExecutorService() {
    return POOL;
  }

  public static ScheduledExecutorService getAppScheduledExecutorService() {
    return SCHEDULER;
  }
}
