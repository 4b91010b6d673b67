// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
  default void projectOpened(Project project) {
  }

  default void projectClosingBeforeSave(Project project) {
  }

  default void projectClosing(Project project) {
  }

  default void projectClosed(Project project) {
  }
}
