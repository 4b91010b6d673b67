// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A thread-safe indicator that keeps its values; listeners hear of every change (the project window shows them). */
public class ProgressIndicatorBase implements ProgressIndicator {
  private volatile boolean running;
  private volatile boolean canceled;
  private volatile String text = "";
  private volatile String text2 = "";
  private volatile double fraction;
  private volatile boolean indeterminate = true;
  private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

  /**
   * Not part of IntelliJ's ProgressIndicatorBase; listeners run on whatever thread makes the
   * change.
   */
  public void addChangeListener(Runnable listener) {
    changeListeners.add(listener);
  }

  protected void changed() {
    for (Runnable listener : changeListeners) listener.run();
  }

  @Override
  public void start() {
    running = true;
    canceled = false;
    changed();
  }

  @Override
  public void stop() {
    running = false;
    changed();
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  @Override
  public void cancel() {
    canceled = true;
    changed();
  }

  @Override
  public boolean isCanceled() {
    return canceled;
  }

  @Override
  public void checkCanceled() {
    if (canceled) throw new ProcessCanceledException();
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public void setText(String text) {
    this.text = text;
    changed();
  }

  @Override
  public String getText2() {
    return text2;
  }

  @Override
  public void setText2(String text) {
    this.text2 = text;
    changed();
  }

  @Override
  public double getFraction() {
    return fraction;
  }

  @Override
  public void setFraction(double fraction) {
    this.fraction = fraction;
    changed();
  }

  @Override
  public boolean isIndeterminate() {
    return indeterminate;
  }

  @Override
  public void setIndeterminate(boolean indeterminate) {
    this.indeterminate = indeterminate;
    changed();
  }
}
