// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.application;

import com.intellij.util.ThrowableRunnable;

public final class ReadAction {
  private ReadAction() {
  }

  public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
    ApplicationManager.getApplication().runReadAction((com.intellij.openapi.util.ThrowableComputable<Object, E>)() -> {
      action.run();
      return null;
    });
  }
}
