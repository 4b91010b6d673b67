/*
 * A Python installed-packages panel that exposes two things the base panel keeps internal:
 * listening to changes of its package table model, and checking whether a package name appears in
 * the installed list of its package management service.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.openapi.project.Project
import com.intellij.webcore.packaging.PackagesNotificationPanel
import com.jetbrains.python.packaging.ui.PyInstalledPackagesPanel

import javax.swing.event.TableModelListener

class ZeppelinPyInstalledPackagesPanel(project: Project,
                                       packagesNotificationPanel: PackagesNotificationPanel) : PyInstalledPackagesPanel(project,
                                                                                                                         packagesNotificationPanel) {

  /**
   * The listener is added to the table's current model, so a model swapped in later will not
   * notify it.
   */
  fun addPackageTableListener(listener: TableModelListener) {
    myPackagesTable.model.addTableModelListener(listener)
  }

  fun isPackageInstalled(name: String): Boolean {
    // Matches names exactly and case-sensitively; a missing service or list gives false rather
    // than an error.
    return myPackageManagementService?.installedPackagesList?.firstOrNull { it.name == name } != null
  }
}
