// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** The run configurations of a project and their before-run tasks (kept for the session). */
public final class RunManagerEx {
  /**
   * Configurations are held in memory only, unlike the IDE's run manager, which saves them with
   * the project's workspace settings.
   */
  private final List<RunConfiguration> configurations = new ArrayList<>();
  private final Map<RunConfiguration, List<BeforeRunTask<?>>> beforeRunTasks = new IdentityHashMap<>();

  public static RunManagerEx getInstanceEx(Project project) {
    return project.getService(RunManagerEx.class);
  }

  public synchronized List<RunConfiguration> getAllConfigurationsList() {
    return new ArrayList<>(configurations);
  }

  public synchronized void addConfiguration(RunConfiguration configuration) {
    if (!configurations.contains(configuration)) configurations.add(configuration);
  }

  public synchronized void removeConfiguration(RunConfiguration configuration) {
    configurations.remove(configuration);
    beforeRunTasks.remove(configuration);
  }

  public synchronized List<BeforeRunTask<?>> getBeforeRunTasks(RunConfiguration configuration) {
    return new ArrayList<>(beforeRunTasks.getOrDefault(configuration, List.of()));
  }

  public synchronized void setBeforeRunTasks(RunConfiguration configuration, List<? extends BeforeRunTask<?>> tasks) {
    beforeRunTasks.put(configuration, new ArrayList<>(tasks));
  }
}
