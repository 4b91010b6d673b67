// Stand-in for the IDE host, written from this project's calls.
package com.intellij.packaging.artifacts;

/** A build artifact of the project (e.g. a jar) and where the build puts it. */
public interface Artifact {
  String getArtifactName();

  String getOutputPath();

  String getOutputFilePath();
}
