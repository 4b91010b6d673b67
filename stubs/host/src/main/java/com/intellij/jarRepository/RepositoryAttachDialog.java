// Stand-in for the IDE host, written from this project's calls.
package com.intellij.jarRepository;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.jps.model.library.JpsMavenRepositoryLibraryDescriptor;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.util.List;

/** The Maven library dialog: the IDE searches repositories, this stand-in takes the coordinates group:artifact:version. */
public class RepositoryAttachDialog extends DialogWrapper {
  public enum Mode { SEARCH, DOWNLOAD }

  private final JTextField myCoordinates = new JTextField(40);

  /**
   * The mode is ignored here, unlike in the platform's dialog; both modes show the same single
   * coordinates field.
   */
  public RepositoryAttachDialog(Project project, String initialFilter, Mode mode) {
    super(project, true);
    if (initialFilter != null) myCoordinates.setText(initialFilter);
    setTitle("Maven Library");
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout(8, 8));
    panel.add(new JLabel("Coordinates (group:artifact:version):"), BorderLayout.NORTH);
    panel.add(myCoordinates, BorderLayout.CENTER);
    return panel;
  }

  public JpsMavenRepositoryLibraryDescriptor getSelectedLibraryDescriptor() {
    String[] parts = myCoordinates.getText().trim().split(":");
    return new JpsMavenRepositoryLibraryDescriptor(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "", List.of());
  }
}
