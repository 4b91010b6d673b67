// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.concurrency;

import javax.swing.SwingUtilities;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs tasks on the EDT; the scheduled instance times them on its own thread and hands each run to the EDT. */
public final class EdtExecutorService extends AbstractExecutorService implements ScheduledExecutorService {
  private static final EdtExecutorService INSTANCE = new EdtExecutorService();
  private final ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1, AppExecutorUtil.factory("EDT scheduler"));

  private EdtExecutorService() {
    timer.setRemoveOnCancelPolicy(true);
  }

  public static EdtExecutorService getInstance() {
    return INSTANCE;
  }

  public static ScheduledExecutorService getScheduledExecutorInstance() {
    return INSTANCE;
  }

  /**
   * The timer thread waits here until the task has finished on the EDT. The IDE's EDT scheduler
   * instead posts the task and returns. Here a long task holds up every later timed task of the
   * one timer thread.
   */
  private static Runnable onEdt(Runnable command) {
    return () -> {
      try {
        if (SwingUtilities.isEventDispatchThread()) command.run();
        else SwingUtilities.invokeAndWait(command);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      catch (InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) throw (RuntimeException)cause;
        if (cause instanceof Error) throw (Error)cause;
        throw new RuntimeException(cause);
      }
    };
  }

  @Override
  public void execute(Runnable command) {
    // No modality state is applied. Every task goes straight to the Swing queue, unlike the IDE
    // executor, which posts tasks under a modality state.
    SwingUtilities.invokeLater(command);
  }

  @Override
  public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
    return timer.schedule(onEdt(command), delay, unit);
  }

  @Override
  public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
    return timer.schedule(() -> {
      Object[] result = new Object[1];
      Exception[] error = new Exception[1];
      onEdt(() -> {
        try {
          result[0] = callable.call();
        }
        catch (Exception e) {
          error[0] = e;
        }
      }).run();
      if (error[0] != null) throw error[0];
      @SuppressWarnings("unchecked") V value = (V)result[0];
      return value;
    }, delay, unit);
  }

  @Override
  public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
    return timer.scheduleAtFixedRate(onEdt(command), initialDelay, period, unit);
  }

  @Override
  public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
    return timer.scheduleWithFixedDelay(onEdt(command), initialDelay, delay, unit);
  }

  @Override
  public void shutdown() {
    throw new UnsupportedOperationException("The EDT executor is shared");
  }

  @Override
  public List<Runnable> shutdownNow() {
    throw new UnsupportedOperationException("The EDT executor is shared");
  }

  @Override
  public boolean isShutdown() {
    return false;
  }

  @Override
  public boolean isTerminated() {
    return false;
  }

  @Override
  public boolean awaitTermination(long timeout, TimeUnit unit) {
    return false;
  }
}
