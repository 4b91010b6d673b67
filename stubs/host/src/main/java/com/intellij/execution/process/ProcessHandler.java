// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A running process whose output and end go to its listeners; startNotify starts the reporting. */
public abstract class ProcessHandler {
  private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch terminated = new CountDownLatch(1);
  private volatile Integer exitCode;

  public void addProcessListener(ProcessListener listener) {
    listeners.add(listener);
  }

  public void startNotify() {
    ProcessEvent event = new ProcessEvent(this, null, 0);
    listeners.forEach(l -> l.startNotified(event));
    startReading();
  }

  protected abstract void startReading();

  protected abstract void destroyProcessImpl();

  public void destroyProcess() {
    // Kills at once on every call, whereas the IDE's handler first tells listeners the process
    // will terminate and ignores calls once it is already ending or ended.
    destroyProcessImpl();
  }

  public void notifyTextAvailable(String text, Key<?> outputType) {
    ProcessEvent event = new ProcessEvent(this, text, 0);
    listeners.forEach(l -> l.onTextAvailable(event, outputType));
  }

  protected void notifyProcessTerminated(int exitCode) {
    this.exitCode = exitCode;
    ProcessEvent event = new ProcessEvent(this, null, exitCode);
    listeners.forEach(l -> l.processTerminated(event));
    terminated.countDown();
  }

  public boolean isProcessTerminated() {
    return terminated.getCount() == 0;
  }

  public Integer getExitCode() {
    return exitCode;
  }

  public boolean waitFor(long timeoutMillis) {
    try {
      return terminated.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }
}
