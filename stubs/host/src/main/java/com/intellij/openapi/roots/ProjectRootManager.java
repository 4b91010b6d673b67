// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The roots of a project; here only their modification count, raised when what the roots resolve to changes. */
public class ProjectRootManager {
  private static final Map<Project, ProjectRootManager> INSTANCES = new ConcurrentHashMap<>();
  private final AtomicLong modificationCount = new AtomicLong();

  public static ProjectRootManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new ProjectRootManager());
  }

  /** The host's projects have no project SDK: modules and facets name theirs. */
  public Sdk getProjectSdk() {
    return null;
  }

  public long getModificationCount() {
    return modificationCount.get();
  }

  public void incModificationCount() {
    modificationCount.incrementAndGet();
  }
}
