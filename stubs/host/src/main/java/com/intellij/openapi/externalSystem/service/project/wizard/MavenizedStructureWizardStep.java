// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.externalSystem.service.project.wizard;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.externalSystem.util.ui.DataView;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import java.awt.BorderLayout;
import java.util.List;

/**
 * The artifact options of a new build-system project, one row a component: 0 parent, 1 name, 2 location, 3 location
 * hint, 4 the "Artifact Coordinates" title, 5 group id, 6 version, 7 artifact id, 8 artifact id hint, 9 a bottom gap.
 */
public abstract class MavenizedStructureWizardStep<Data> extends ModuleWizardStep {
  private final WizardContext context;
  private final JTextField groupIdField = new JTextField("org.example");
  private final JTextField versionField = new JTextField("1.0-SNAPSHOT");
  private final JPanel component = new JPanel();

  protected MavenizedStructureWizardStep(WizardContext context) {
    this.context = context;
    component.setLayout(new BoxLayout(component, BoxLayout.Y_AXIS));
    // The parent list holds only <None>. findAllParents and createView are never called here,
    // whereas the IDE fills this chooser from them.
    component.add(row("Parent:", new JComboBox<String>(new String[]{"<None>"})));
    // Name, location and artifact id are shown but never read back, so edits to them do not reach
    // the data.
    component.add(row("Name:", new JTextField(context.getProjectName())));
    component.add(row("Location:", new JTextField(context.getProjectFileDirectory())));
    component.add(new JLabel("The project is created in this folder."));
    component.add(new JLabel("Artifact Coordinates"));
    component.add(row("GroupId:", groupIdField));
    component.add(row("Version:", versionField));
    component.add(row("ArtifactId:", new JTextField(context.getProjectName())));
    component.add(new JLabel("The name of the artifact within the group."));
    component.add(new JLabel(" "));
  }

  private static JPanel row(String label, JComponent field) {
    JPanel row = new JPanel(new BorderLayout(6, 0));
    row.setBorder(new EmptyBorder(2, 0, 2, 0));
    row.add(new JLabel(label), BorderLayout.WEST);
    row.add(field, BorderLayout.CENTER);
    return row;
  }

  public WizardContext getContext() {
    return context;
  }

  public String getGroupId() {
    return groupIdField.getText();
  }

  public String getVersion() {
    return versionField.getText();
  }

  @Override
  public JPanel getComponent() {
    return component;
  }

  @Override
  public void updateDataModel() {
    updateProjectData();
  }

  public abstract void updateProjectData();

  public abstract DataView<Data> createView(Data data);

  public abstract List<Data> findAllParents();
}
