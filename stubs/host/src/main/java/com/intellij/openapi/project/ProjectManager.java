// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.project;

import com.intellij.stubhost.HostProjects;
import com.intellij.util.messages.Topic;

public abstract class ProjectManager {
  public static final Topic<ProjectManagerListener> TOPIC = new Topic<>("project open and close events", ProjectManagerListener.class);

  public static ProjectManager getInstance() {
    return HostProjects.INSTANCE;
  }

  public abstract Project[] getOpenProjects();

  public abstract Project getDefaultProject();
}
