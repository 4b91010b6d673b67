// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.packaging.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.webcore.packaging.InstalledPackagesPanel;
import com.intellij.webcore.packaging.PackagesNotificationPanel;

/** The installed packages of a Python interpreter. */
public class PyInstalledPackagesPanel extends InstalledPackagesPanel {
  public PyInstalledPackagesPanel(Project project, PackagesNotificationPanel area) {
    super(project, area);
  }

  /** Says under the list when no interpreter is chosen. */
  public void updateNotifications(Sdk selectedSdk) {
    if (selectedSdk == null) myNotificationArea.showError("No Python interpreter selected");
    else myNotificationArea.hide();
  }
}
