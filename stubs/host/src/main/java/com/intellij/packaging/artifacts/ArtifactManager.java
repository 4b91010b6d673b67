// Stand-in for the IDE host, written from this project's calls.
package com.intellij.packaging.artifacts;

import com.intellij.openapi.project.Project;

/** The project's build artifacts: the host builds no artifacts, so there are none. */
public final class ArtifactManager {
  public static ArtifactManager getInstance(Project project) {
    return project.getService(ArtifactManager.class);
  }

  public Artifact[] getArtifacts() {
    return new Artifact[0];
  }

  public Artifact findArtifact(String name) {
    for (Artifact artifact : getArtifacts()) {
      if (artifact.getArtifactName().equals(name)) return artifact;
    }
    return null;
  }
}
