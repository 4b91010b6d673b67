// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.options;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  default String getHelpTopic() {
    return null;
  }
}
