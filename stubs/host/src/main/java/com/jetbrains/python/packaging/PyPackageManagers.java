// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.packaging;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.webcore.packaging.InstalledPackage;
import com.intellij.webcore.packaging.PackageManagementService;
import com.intellij.webcore.packaging.RepoPackage;

import java.util.List;

public final class PyPackageManagers {
  private static final PyPackageManagers ourInstance = new PyPackageManagers();

  public static PyPackageManagers getInstance() {
    return ourInstance;
  }

  /** The packages of the interpreter through its pip. No package index is reachable here, so it offers no repository packages. */
  public PackageManagementService getManagementService(Project project, Sdk sdk) {
    PyPackageManager manager = PyPackageManager.getInstance(sdk);
    return new PackageManagementService() {
      @Override
      public List<RepoPackage> getAllPackagesCached() {
        return List.of();
      }

      @Override
      public List<? extends InstalledPackage> getInstalledPackagesList() {
        try {
          return manager.refreshAndGetPackages(false);
        }
        catch (ExecutionException e) {
          return null;
        }
      }

      @Override
      public void installPackage(RepoPackage repoPackage, String version, boolean forceUpgrade, String extraOptions,
                                 Listener listener, boolean installToUser) {
        listener.operationStarted(repoPackage.getName());
        listener.operationFinished(repoPackage.getName(), new ErrorDescription("No package index is reachable"));
      }
    };
  }
}
