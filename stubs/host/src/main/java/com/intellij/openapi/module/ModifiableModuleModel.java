// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** The modules of a project being changed; the New Project wizard hands it to the module builder. */
public class ModifiableModuleModel {
  private final Project project;
  private final List<Module> modules = new ArrayList<>();

  public ModifiableModuleModel(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }

  public Module newModule(String name, String moduleTypeId) {
    Module module = new Module(project, name, moduleTypeId);
    modules.add(module);
    return module;
  }

  public Module[] getModules() {
    return modules.toArray(new Module[0]);
  }
}
