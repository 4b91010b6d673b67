// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public final class DefaultRunExecutor implements Executor {
  private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

  public static Executor getRunExecutorInstance() {
    return INSTANCE;
  }

  @Override
  public String getId() {
    return "Run";
  }

  @Override
  public String getActionName() {
    return "Run";
  }
}
