// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableGroup;
import com.intellij.openapi.project.Project;
import com.intellij.stubhost.SettingsDialog;

import java.util.List;

public class SettingsDialogFactory {
  private static final SettingsDialogFactory INSTANCE = new SettingsDialogFactory();

  public static SettingsDialogFactory getInstance() {
    return INSTANCE;
  }

  /** The dialog is the host's settings dialog, opened on the given configurable. */
  public Dialog create(Project project, List<? extends ConfigurableGroup> groups, Configurable configurable, String filter) {
    // The groups and filter arguments are ignored here; IntelliJ's dialog lists those groups and
    // puts the filter into its search field.
    return new Dialog(project, configurable);
  }

  public static final class Dialog {
    private final Project project;
    private final Configurable configurable;

    Dialog(Project project, Configurable configurable) {
      this.project = project;
      this.configurable = configurable;
    }

    public void show() {
      SettingsDialog.INSTANCE.show(project, configurable instanceof com.intellij.openapi.options.SearchableConfigurable
                                                   ? ((com.intellij.openapi.options.SearchableConfigurable)configurable).getId()
                                                   : configurable == null ? null : configurable.getDisplayName());
    }
  }
}
