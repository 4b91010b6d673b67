// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.externalSystem.model.project;

/** A linked build-system project: its folder, name and artifact coordinates. */
public class ProjectData {
  private final String linkedExternalProjectPath;
  private final String externalName;
  private final String group;
  private final String version;

  public ProjectData(String linkedExternalProjectPath, String externalName, String group, String version) {
    this.linkedExternalProjectPath = linkedExternalProjectPath;
    this.externalName = externalName;
    this.group = group;
    this.version = version;
  }

  public String getLinkedExternalProjectPath() {
    return linkedExternalProjectPath;
  }

  public String getExternalName() {
    return externalName;
  }

  public String getGroup() {
    return group;
  }

  public String getVersion() {
    return version;
  }
}
