// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.project;

import com.intellij.util.messages.Topic;

public interface ProjectCloseListener {
  Topic<ProjectCloseListener> TOPIC = new Topic<>("project close events", ProjectCloseListener.class);

  default void projectClosingBeforeSave(Project project) {
  }

  default void projectClosing(Project project) {
  }

  default void projectClosed(Project project) {
  }
}
