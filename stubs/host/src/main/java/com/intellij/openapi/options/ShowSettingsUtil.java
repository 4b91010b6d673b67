// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import com.intellij.stubhost.SettingsDialog;

import java.awt.Component;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  /** Shows one configurable in a modal dialog; true if the user pressed OK and apply() went through. */
  public boolean editConfigurable(Project project, Configurable configurable) {
    return SettingsDialog.INSTANCE.editConfigurable(null, configurable);
  }

  /** Runs advancedInitialization on the EDT once the configurable's component is created. */
  public boolean editConfigurable(Project project, Configurable configurable, Runnable advancedInitialization) {
    Configurable wrapper = new Configurable() {
      @Override
      public String getDisplayName() {
        return configurable.getDisplayName();
      }

      @Override
      public javax.swing.JComponent createComponent() {
        javax.swing.JComponent component = configurable.createComponent();
        javax.swing.SwingUtilities.invokeLater(advancedInitialization);
        return component;
      }

      @Override
      public boolean isModified() {
        return configurable.isModified();
      }

      @Override
      public void apply() throws ConfigurationException {
        configurable.apply();
      }

      @Override
      public void reset() {
        configurable.reset();
      }

      @Override
      public void disposeUIResources() {
        configurable.disposeUIResources();
      }
    };
    return SettingsDialog.INSTANCE.editConfigurable(null, wrapper);
  }

  public boolean editConfigurable(Component parent, Configurable configurable) {
    return SettingsDialog.INSTANCE.editConfigurable(parent, configurable);
  }

  public void showSettingsDialog(Project project, String nameToSelect) {
    SettingsDialog.INSTANCE.show(project, nameToSelect);
  }
}
