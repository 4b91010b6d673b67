// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

/** The plug-in's classes share the host's class loader here, so no class maps to a separate plugin. */
public final class PluginManager {
  private static final PluginManager ourInstance = new PluginManager();

  private PluginManager() {
  }

  public static PluginManager getInstance() {
    return ourInstance;
  }

  /** The plug-ins the stand-in finds are always enabled. */
  public IdeaPluginDescriptor findEnabledPlugin(PluginId id) {
    return PluginManagerCore.getPlugin(id);
  }

  public static PluginId getPluginByClassNameAsNoAccessToClass(String className) {
    return null;
  }

  public static boolean isPluginInstalled(PluginId id) {
    return PluginManagerCore.getPlugin(id) != null;
  }
}
