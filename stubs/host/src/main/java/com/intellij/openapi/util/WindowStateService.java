// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

import com.intellij.openapi.project.Project;

import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Window sizes remembered for the session. */
public class WindowStateService {
  private static final Map<Project, WindowStateService> INSTANCES = new ConcurrentHashMap<>();
  private final Map<String, Dimension> mySizes = new ConcurrentHashMap<>();

  public static WindowStateService getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new WindowStateService());
  }

  public Dimension getSize(String key) {
    Dimension size = mySizes.get(key);
    return size == null ? null : new Dimension(size);
  }
}
