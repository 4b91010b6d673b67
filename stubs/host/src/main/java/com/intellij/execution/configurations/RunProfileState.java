// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessHandler;

/** A prepared run; execute starts it and hands back its process. */
public interface RunProfileState {
  ProcessHandler execute(Executor executor) throws ExecutionException;
}
