// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {
  public RuntimeConfigurationException(String message) {
    super(message, "Run Configuration Error");
  }
}
