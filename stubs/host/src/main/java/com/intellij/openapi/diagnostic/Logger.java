// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.diagnostic;

import com.intellij.stubhost.HostLog;

import java.util.logging.Level;

/** Writes through java.util.logging; error() also records the failure for the launcher's check. */
public class Logger {
  private final java.util.logging.Logger delegate;

  protected Logger(String category) {
    delegate = java.util.logging.Logger.getLogger(category);
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public static Logger getInstance(Class<?> cl) {
    return new Logger("#" + cl.getName());
  }

  public boolean isDebugEnabled() {
    return delegate.isLoggable(Level.FINE);
  }

  public boolean isTraceEnabled() {
    return delegate.isLoggable(Level.FINER);
  }

  public void trace(String message) {
    delegate.finer(message);
  }

  public void trace(Throwable t) {
    delegate.log(Level.FINER, "", t);
  }

  public void debug(String message) {
    delegate.fine(message);
  }

  public void debug(Throwable t) {
    delegate.log(Level.FINE, "", t);
  }

  public void debug(String message, Throwable t) {
    delegate.log(Level.FINE, message, t);
  }

  public void info(String message) {
    delegate.info(message);
  }

  public void info(Throwable t) {
    delegate.log(Level.INFO, String.valueOf(t), t);
  }

  public void info(String message, Throwable t) {
    delegate.log(Level.INFO, message, t);
  }

  public void warn(String message) {
    delegate.warning(message);
  }

  public void warn(Throwable t) {
    delegate.log(Level.WARNING, String.valueOf(t), t);
  }

  public void warn(String message, Throwable t) {
    delegate.log(Level.WARNING, message, t);
  }

  public void error(String message) {
    error(message, (Throwable)null);
  }

  public void error(Throwable t) {
    error(String.valueOf(t), t);
  }

  public void error(String message, Throwable t) {
    delegate.log(Level.SEVERE, message, t);
    HostLog.reportError(message, t);
  }

  public void error(String message, Throwable t, String... details) {
    error(message + (details.length == 0 ? "" : " " + String.join("\n", details)), t);
  }
}
