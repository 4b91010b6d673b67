// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public interface IdeaPluginDescriptor {
  String getVersion();

  PluginId getPluginId();

  ClassLoader getPluginClassLoader();

  default String getChangeNotes() {
    return null;
  }

  default boolean isEnabled() {
    return true;
  }
}
