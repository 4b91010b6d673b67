// Stand-in for the IDE host, written from this project's calls.
package com.intellij.webcore.packaging;

import java.util.List;

/** Lists and installs the packages of an interpreter. */
public abstract class PackageManagementService {
  /** The packages the repositories offer, as last fetched. */
  public abstract List<RepoPackage> getAllPackagesCached();

  public abstract List<? extends InstalledPackage> getInstalledPackagesList();

  public abstract void installPackage(RepoPackage repoPackage, String version, boolean forceUpgrade, String extraOptions,
                                      Listener listener, boolean installToUser);

  public interface Listener {
    void operationStarted(String packageName);

    void operationFinished(String packageName, ErrorDescription errorDescription);
  }

  public static class ErrorDescription {
    private final String message;

    public ErrorDescription(String message) {
      this.message = message;
    }

    public String getMessage() {
      return message;
    }
  }
}
