// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.actions;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableGroup;
import com.intellij.openapi.project.Project;
import com.intellij.stubhost.SettingsDialog;

import java.util.List;
import java.util.Objects;

public class ShowSettingsUtilImpl {
  public static List<ConfigurableGroup> getConfigurableGroups(Project project, boolean withIdeSettings) {
    // Ignores withIdeSettings; the platform omits IDE settings when it is false.
    Configurable[] configurables = SettingsDialog.INSTANCE.configurables(project).stream()
      .map(SettingsDialog.Node::configurable).filter(Objects::nonNull).toArray(Configurable[]::new);
    return List.of(() -> configurables);
  }
}
