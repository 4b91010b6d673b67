// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.stubhost.ServiceContainer;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.messages.MessageBus;

import javax.swing.SwingUtilities;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The running application: its services, its message bus and its threads. invokeLater runs on the real EDT,
 * pooled threads come from {@link AppExecutorUtil}. Read and write actions run directly on the calling thread.
 */
public class Application implements Disposable {
  private final ServiceContainer services;
  private final MessageBus messageBus;
  private volatile boolean disposed;

  public Application() {
    services = new ServiceContainer(this, null);
    messageBus = new MessageBus(null, services::declaredListeners);
  }

  public ServiceContainer getServiceContainer() {
    return services;
  }

  public <T> T getService(Class<T> serviceClass) {
    return services.getService(serviceClass, true);
  }

  public <T> T getServiceIfCreated(Class<T> serviceClass) {
    return services.getService(serviceClass, false);
  }

  public MessageBus getMessageBus() {
    return messageBus;
  }

  public boolean isDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  /**
   * Always true here, while the platform allows reads only on the event thread or inside a read
   * action.
   */
  public boolean isReadAccessAllowed() {
    return true;
  }

  /**
   * Only the thread decides here, while the platform also requires a running write action.
   */
  public boolean isWriteAccessAllowed() {
    return isDispatchThread();
  }

  public void assertIsDispatchThread() {
    if (!isDispatchThread()) throw new IllegalStateException("Access is allowed from the event dispatch thread only");
  }

  public void assertIsNonDispatchThread() {
    if (isDispatchThread()) throw new IllegalStateException("Access from the event dispatch thread is not allowed");
  }

  public boolean isUnitTestMode() {
    return Boolean.getBoolean("idea.is.unit.test");
  }

  public boolean isCommandLine() {
    return false;
  }

  public boolean isHeadlessEnvironment() {
    return java.awt.GraphicsEnvironment.isHeadless();
  }

  public boolean isDisposed() {
    return disposed;
  }

  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  public void invokeLater(Runnable runnable, ModalityState state) {
    SwingUtilities.invokeLater(runnable);
  }

  public void invokeLater(Runnable runnable, ModalityState state, java.util.function.BooleanSupplier expired) {
    SwingUtilities.invokeLater(() -> {
      if (!expired.getAsBoolean()) runnable.run();
    });
  }

  public void invokeAndWait(Runnable runnable) {
    if (isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) throw (RuntimeException)cause;
      if (cause instanceof Error) throw (Error)cause;
      throw new RuntimeException(cause);
    }
  }

  public void invokeAndWait(Runnable runnable, ModalityState state) {
    invokeAndWait(runnable);
  }

  public Future<?> executeOnPooledThread(Runnable action) {
    return AppExecutorUtil.getAppExecutorService().submit(action);
  }

  public <T> Future<T> executeOnPooledThread(Callable<T> action) {
    return AppExecutorUtil.getAppExecutorService().submit(action);
  }

  /**
   * Runs with no lock here, while the platform holds the read lock.
   */
  public void runReadAction(Runnable action) {
    action.run();
  }

  public <T> T runReadAction(Computable<T> computation) {
    return computation.compute();
  }

  public <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computation) throws E {
    return computation.compute();
  }

  /**
   * Runs on any thread with no lock here, while the platform requires the event thread and the
   * write lock.
   */
  public void runWriteAction(Runnable action) {
    action.run();
  }

  public <T> T runWriteAction(Computable<T> computation) {
    return computation.compute();
  }

  public <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E {
    return computation.compute();
  }

  @Override
  public void dispose() {
    disposed = true;
    services.disposeAll();
    messageBus.dispose();
  }
}
