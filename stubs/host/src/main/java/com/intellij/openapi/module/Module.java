// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** A module of a project: its name, type and content roots, and the data the plug-in keeps with it. */
public class Module extends UserDataHolderBase {
  private final Project project;
  private final String name;
  private final String moduleTypeId;
  private final List<VirtualFile> contentRoots = new ArrayList<>();

  public Module(Project project, String name, String moduleTypeId) {
    this.project = project;
    this.name = name;
    this.moduleTypeId = moduleTypeId;
  }

  public Project getProject() {
    return project;
  }

  public String getName() {
    return name;
  }

  public String getModuleTypeId() {
    return moduleTypeId;
  }

  public List<VirtualFile> getContentRoots() {
    return contentRoots;
  }

  /** A module lives as long as its project. */
  public boolean isDisposed() {
    return project.isDisposed();
  }
}
