// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The modules of a project that the plug-in creates, by name, kept while the program runs. */
public class ModuleManager {
  private final Project project;
  private final Map<String, Module> modules = new ConcurrentHashMap<>();

  public ModuleManager(Project project) {
    this.project = project;
  }

  public static ModuleManager getInstance(Project project) {
    return project.getService(ModuleManager.class);
  }

  public Module findModuleByName(String name) {
    return modules.get(name);
  }

  /** A new module named after its file ("name.iml"), or the module of that name if there is one. */
  public Module newModule(String filePath, String moduleTypeId) {
    String name = filePath.substring(filePath.lastIndexOf('/') + 1).replaceFirst("\\.iml$", "");
    return modules.computeIfAbsent(name, n -> new Module(project, n, moduleTypeId));
  }
}
