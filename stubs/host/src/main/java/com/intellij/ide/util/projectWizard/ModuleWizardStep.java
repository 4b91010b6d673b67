// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

public abstract class ModuleWizardStep {
  public abstract JComponent getComponent();

  public abstract void updateDataModel();
}
