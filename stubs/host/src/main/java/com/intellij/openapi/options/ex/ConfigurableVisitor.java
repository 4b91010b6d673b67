// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableGroup;
import com.intellij.openapi.options.SearchableConfigurable;

import java.util.List;

public final class ConfigurableVisitor {
  private ConfigurableVisitor() {
  }

  public static Configurable findById(String id, List<? extends ConfigurableGroup> groups) {
    for (ConfigurableGroup group : groups) {
      // Checks top-level configurables only; the platform also searches nested children.
      for (Configurable configurable : group.getConfigurables()) {
        if (configurable instanceof SearchableConfigurable && id.equals(((SearchableConfigurable)configurable).getId())) return configurable;
      }
    }
    return null;
  }
}
