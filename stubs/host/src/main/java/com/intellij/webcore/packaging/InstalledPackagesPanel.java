// Stand-in for the IDE host, written from this project's calls.
package com.intellij.webcore.packaging;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import java.awt.BorderLayout;
import java.util.List;

/** The installed packages of an interpreter (name, version), read from its management service on a pooled thread. */
public class InstalledPackagesPanel extends JPanel {
  protected final Project myProject;
  protected final PackagesNotificationPanel myNotificationArea;
  protected final JTable myPackagesTable;
  protected volatile PackageManagementService myPackageManagementService;
  private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Package", "Version"}, 0) {
    @Override
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  };

  public InstalledPackagesPanel(Project project, PackagesNotificationPanel area) {
    super(new BorderLayout());
    myProject = project;
    myNotificationArea = area;
    myPackagesTable = new JTable(model);
    // Only the table is shown; the IDE's panel also carries actions to install, uninstall and
    // upgrade packages.
    add(new JScrollPane(myPackagesTable), BorderLayout.CENTER);
  }

  /** Lists the packages of the service; null empties the list. */
  public void updatePackages(PackageManagementService service) {
    myPackageManagementService = service;
    if (service == null) {
      model.setRowCount(0);
      return;
    }
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      List<? extends InstalledPackage> packages = service.getInstalledPackagesList();
      SwingUtilities.invokeLater(() -> {
        if (myPackageManagementService != service) return;
        model.setRowCount(0);
        if (packages == null) myNotificationArea.showError("The packages of the interpreter cannot be listed");
        else for (InstalledPackage p : packages) model.addRow(new Object[]{p.getName(), p.getVersion()});
      });
    });
  }
}
