// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

import com.intellij.openapi.project.Project;

import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Window sizes remembered for the session. */
public class WindowStateService {
  private static final Map<Project, WindowStateService> INSTANCES = new ConcurrentHashMap<>();
  private static final WindowStateService APPLICATION = new WindowStateService();
  private final Map<String, Dimension> mySizes = new ConcurrentHashMap<>();
  private final Map<String, java.awt.Rectangle> myBounds = new ConcurrentHashMap<>();

  public static WindowStateService getInstance() {
    return APPLICATION;
  }

  public static WindowStateService getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new WindowStateService());
  }

  /**
   * Nothing in this stub ever fills mySizes, so this gives null for every key, whereas the IDE
   * returns a size it stored earlier.
   */
  public Dimension getSize(String key) {
    Dimension size = mySizes.get(key);
    return size == null ? null : new Dimension(size);
  }

  public java.awt.Rectangle getBounds(String key) {
    java.awt.Rectangle bounds = myBounds.get(key);
    return bounds == null ? null : new java.awt.Rectangle(bounds);
  }

  public void putBounds(String key, java.awt.Rectangle bounds) {
    myBounds.put(key, new java.awt.Rectangle(bounds));
  }
}
