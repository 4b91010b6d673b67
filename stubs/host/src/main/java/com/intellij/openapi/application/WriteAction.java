// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

import javax.swing.SwingUtilities;
import java.util.concurrent.atomic.AtomicReference;

/** Runs a computation on the EDT and waits for it. */
public final class WriteAction {
  private WriteAction() {
  }

  @SuppressWarnings("unchecked")
  public static <T, E extends Throwable> T computeAndWait(ThrowableComputable<T, E> action) throws E {
    if (SwingUtilities.isEventDispatchThread()) return action.compute();
    AtomicReference<T> result = new AtomicReference<>();
    AtomicReference<Throwable> error = new AtomicReference<>();
    try {
      SwingUtilities.invokeAndWait(() -> {
        try {
          result.set(action.compute());
        }
        catch (Throwable t) {
          error.set(t);
        }
      });
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (error.get() != null) throw (E)error.get();
    return result.get();
  }
}
