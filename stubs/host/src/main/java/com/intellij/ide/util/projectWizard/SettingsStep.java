// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

/** The New Project wizard's settings page, to which the module builder adds its fields. */
public interface SettingsStep {
  WizardContext getContext();

  void addSettingsField(String label, JComponent field);

  void addSettingsComponent(JComponent component);
}
