// Stand-in for the IDE host, written from this project's calls.
package org.jetbrains.jps.model.library;

import java.util.List;

/** A Maven library: its coordinates and the dependencies it leaves out. */
public class JpsMavenRepositoryLibraryDescriptor {
  private final String myGroupId;
  private final String myArtifactId;
  private final String myVersion;
  private final List<String> myExcludedDependencies;

  public JpsMavenRepositoryLibraryDescriptor(String groupId, String artifactId, String version, List<String> excludedDependencies) {
    myGroupId = groupId;
    myArtifactId = artifactId;
    myVersion = version;
    myExcludedDependencies = excludedDependencies;
  }

  public String getGroupId() {
    return myGroupId;
  }

  public String getArtifactId() {
    return myArtifactId;
  }

  public String getVersion() {
    return myVersion;
  }

  public List<String> getExcludedDependencies() {
    return myExcludedDependencies;
  }
}
