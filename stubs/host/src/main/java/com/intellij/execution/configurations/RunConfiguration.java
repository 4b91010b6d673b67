// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile {
  Project getProject();

  ConfigurationFactory getFactory();

  void setName(String name);

  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  /** Throws when the settings cannot run; checked by the editor and before each run. */
  default void checkConfiguration() throws RuntimeConfigurationException {
  }

  /** Runs after checkConfiguration, before the before-run tasks. */
  default void checkSettingsBeforeRun() throws RuntimeConfigurationException {
  }
}
