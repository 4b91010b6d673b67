// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.components;

/** A component of each project, named in plugin.xml's project-components; the host calls projectOpened once the project is open. */
public interface ProjectComponent {
  default String getComponentName() {
    return getClass().getName();
  }

  default void projectOpened() {
  }

  default void projectClosed() {
  }
}
