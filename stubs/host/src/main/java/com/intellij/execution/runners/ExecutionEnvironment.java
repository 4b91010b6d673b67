// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
  private final Executor executor;
  private final Project project;
  private final RunProfile runProfile;

  public ExecutionEnvironment(Executor executor, Project project, RunProfile runProfile) {
    this.executor = executor;
    this.project = project;
    this.runProfile = runProfile;
  }

  public Executor getExecutor() {
    return executor;
  }

  public Project getProject() {
    return project;
  }

  public RunProfile getRunProfile() {
    return runProfile;
  }
}
