// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.components;

import com.intellij.openapi.project.Project;

/** Expands $PROJECT_DIR$ to the project folder and back. */
public class PathMacroManager {
  private final String myBasePath;

  private PathMacroManager(String basePath) {
    myBasePath = basePath;
  }

  public static PathMacroManager getInstance(Project project) {
    return new PathMacroManager(project.getBasePath());
  }

  public String expandPath(String path) {
    if (path == null || myBasePath == null) return path;
    return path.replace("$PROJECT_DIR$", myBasePath);
  }

  public String collapsePath(String path) {
    if (path == null || myBasePath == null || myBasePath.isEmpty()) return path;
    return path.startsWith(myBasePath) ? "$PROJECT_DIR$" + path.substring(myBasePath.length()) : path;
  }
}
