// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.concurrency;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks one after another on a background thread until its parent is disposed. */
public class Invoker implements Disposable {
  private final ExecutorService myExecutor = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "Invoker");
    thread.setDaemon(true);
    return thread;
  });

  private Invoker(Disposable parent) {
    Disposer.register(parent, this);
  }

  public static Invoker forBackgroundThreadWithoutReadAction(Disposable parent) {
    return new Invoker(parent);
  }

  public static Invoker forBackgroundThreadWithReadAction(Disposable parent) {
    return new Invoker(parent);
  }

  public void invoke(Runnable task) {
    if (!myExecutor.isShutdown()) myExecutor.execute(task);
  }

  @Override
  public void dispose() {
    myExecutor.shutdownNow();
  }
}
