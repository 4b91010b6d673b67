// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.configurations;

public final class ConfigurationTypeUtil {
  /** The registered configuration type with this id, or null. */
  public static ConfigurationType findConfigurationType(String id) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (type.getId().equals(id)) return type;
    }
    return null;
  }
}
