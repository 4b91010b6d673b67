// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.nio.file.Path;

/** What the New Project wizard knows: the project's name and folder, the chosen JDK, and the project it is opened from. */
public class WizardContext {
  private final Project project;
  private String projectName;
  private Path projectDirectory;
  private Sdk projectJdk;

  public WizardContext(Project project, String projectName, Path projectDirectory) {
    this.project = project;
    this.projectName = projectName;
    this.projectDirectory = projectDirectory;
  }

  public Project getProject() {
    return project;
  }

  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  public Path getProjectDirectory() {
    return projectDirectory;
  }

  public void setProjectDirectory(Path projectDirectory) {
    this.projectDirectory = projectDirectory;
  }

  public String getProjectFileDirectory() {
    return projectDirectory.toString();
  }

  public Sdk getProjectJdk() {
    return projectJdk;
  }

  public void setProjectJdk(Sdk projectJdk) {
    this.projectJdk = projectJdk;
  }
}
