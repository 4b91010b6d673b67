// Stand-in for the IDE host (its Database plug-in), written from this project's calls.
package com.intellij.database.dataSource.artifacts;

import com.intellij.openapi.application.PathManager;

/** Where driver files are kept: a folder under the host's config folder. */
public final class DatabaseArtifactLoaderImpl {
  private DatabaseArtifactLoaderImpl() {
  }

  public static String getDownloadPath() {
    return PathManager.getConfigDir().resolve("jdbc-drivers").toString();
  }
}
