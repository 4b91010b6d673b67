// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;

/** A run that starts one process; the host's run console shows its output. */
public abstract class CommandLineState implements RunProfileState {
  private final ExecutionEnvironment environment;

  protected CommandLineState(ExecutionEnvironment environment) {
    this.environment = environment;
  }

  public ExecutionEnvironment getEnvironment() {
    return environment;
  }

  protected abstract ProcessHandler startProcess() throws ExecutionException;

  @Override
  public ProcessHandler execute(Executor executor) throws ExecutionException {
    return startProcess();
  }
}
