// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Key;

/** Runs the before-run tasks of its id (extension point stepsBeforeRunProvider). */
public abstract class BeforeRunTaskProvider<T extends BeforeRunTask<T>> {
  public static final ExtensionPointName<BeforeRunTaskProvider<?>> EP_NAME = ExtensionPointName.create("com.intellij.stepsBeforeRunProvider");

  public abstract Key<T> getId();

  public abstract String getName();

  public abstract T createTask(RunConfiguration configuration);

  /** False stops the run. */
  public abstract boolean executeTask(DataContext context, RunConfiguration configuration, ExecutionEnvironment environment, T task);

  /** executeTask for a task of this provider's id, whatever its static type (the host's runner). */
  @SuppressWarnings("unchecked")
  public final boolean executeTaskOfId(DataContext context, RunConfiguration configuration, ExecutionEnvironment environment,
                                       BeforeRunTask<?> task) {
    return executeTask(context, configuration, environment, (T)task);
  }
}
