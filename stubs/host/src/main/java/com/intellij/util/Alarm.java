// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.serviceContainer.AlreadyDisposedException;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.EdtExecutorService;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests after a delay, on the EDT or a pooled thread. Requests made to run with an active frame only wait
 * (checking every half second) while no window of this application has the focus.
 */
public class Alarm implements Disposable {
  public enum ThreadToUse {
    SWING_THREAD, POOLED_THREAD
  }

  private final ThreadToUse threadToUse;
  private final List<Request> requests = new ArrayList<>();
  private volatile boolean disposed;

  public Alarm() {
    this(ThreadToUse.SWING_THREAD);
  }

  public Alarm(Disposable parentDisposable) {
    this(ThreadToUse.SWING_THREAD, parentDisposable);
  }

  public Alarm(ThreadToUse threadToUse) {
    this(threadToUse, null);
  }

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
    this.threadToUse = threadToUse;
    if (parentDisposable != null) Disposer.register(parentDisposable, this);
  }

  private ScheduledExecutorService executor() {
    return threadToUse == ThreadToUse.SWING_THREAD ? EdtExecutorService.getScheduledExecutorInstance()
                                                   : AppExecutorUtil.getAppScheduledExecutorService();
  }

  public void addRequest(Runnable request, int delayMillis) {
    addRequest(request, (long)delayMillis, false);
  }

  public void addRequest(Runnable request, long delayMillis) {
    addRequest(request, delayMillis, false);
  }

  public void addRequest(Runnable request, int delayMillis, boolean runWithActiveFrameOnly) {
    addRequest(request, (long)delayMillis, runWithActiveFrameOnly);
  }

  private void addRequest(Runnable task, long delayMillis, boolean runWithActiveFrameOnly) {
    if (disposed) throw new AlreadyDisposedException("Alarm is already disposed");
    Request request = new Request(task, runWithActiveFrameOnly);
    synchronized (requests) {
      requests.add(request);
      request.schedule(Math.max(0, delayMillis));
    }
  }

  public int cancelAllRequests() {
    synchronized (requests) {
      int count = requests.size();
      for (Request request : requests) request.cancel();
      requests.clear();
      return count;
    }
  }

  public boolean isEmpty() {
    synchronized (requests) {
      return requests.isEmpty();
    }
  }

  public int getActiveRequestCount() {
    synchronized (requests) {
      return requests.size();
    }
  }

  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    disposed = true;
    cancelAllRequests();
  }

  /** True while the application shows frames and none of them is active (tests and headless runs never wait). */
  private static boolean noActiveFrame() {
    if (GraphicsEnvironment.isHeadless() || Boolean.getBoolean("idea.is.unit.test")) return false;
    if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() != null) return false;
    for (Frame frame : Frame.getFrames()) {
      if (frame.isShowing()) return true;
    }
    return false;
  }

  private final class Request implements Runnable {
    private final Runnable task;
    private final boolean activeFrameOnly;
    private ScheduledFuture<?> future;
    private volatile boolean cancelled;

    Request(Runnable task, boolean activeFrameOnly) {
      this.task = task;
      this.activeFrameOnly = activeFrameOnly;
    }

    void schedule(long delayMillis) {
      future = executor().schedule(this, delayMillis, TimeUnit.MILLISECONDS);
    }

    void cancel() {
      cancelled = true;
      if (future != null) future.cancel(false);
    }

    @Override
    public void run() {
      if (cancelled || disposed) return;
      if (activeFrameOnly && noActiveFrame()) {
        synchronized (requests) {
          if (!cancelled) schedule(500);
        }
        return;
      }
      synchronized (requests) {
        requests.remove(this);
      }
      task.run();
    }
  }
}
