// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

/** The stand-in keeps no installed-plugin registry, so no plugin is found by id. */
public final class PluginManagerCore {
  private PluginManagerCore() {
  }

  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    return null;
  }
}
