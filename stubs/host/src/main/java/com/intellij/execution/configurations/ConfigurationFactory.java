// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

/** Creates the run configurations of one kind of its type. */
public abstract class ConfigurationFactory {
  private final ConfigurationType type;

  protected ConfigurationFactory(ConfigurationType type) {
    this.type = type;
  }

  public ConfigurationType getType() {
    return type;
  }

  public String getId() {
    return getName();
  }

  public String getName() {
    return type.getDisplayName();
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);
}
