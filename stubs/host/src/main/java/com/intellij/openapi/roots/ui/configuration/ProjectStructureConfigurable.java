// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel;

import java.util.Map;
import java.util.WeakHashMap;

/** The project structure settings of a project: here only its SDKs model. */
public final class ProjectStructureConfigurable {
  private static final Map<Project, ProjectStructureConfigurable> instances = new WeakHashMap<>();
  private final ProjectSdksModel projectJdksModel = new ProjectSdksModel();

  public static synchronized ProjectStructureConfigurable getInstance(Project project) {
    return instances.computeIfAbsent(project, p -> new ProjectStructureConfigurable());
  }

  public ProjectSdksModel getProjectJdksModel() {
    return projectJdksModel;
  }
}
