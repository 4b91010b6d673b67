// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

/**
 * The stand-in keeps no installed-plugin registry: only the host's plug-ins it stands in for are found by id (the
 * remote-run plug-in's SSH terminal, the Database plug-in's data grid and model).
 */
public final class PluginManagerCore {
  /** The host's own plug-ins: their ids are known from the start ({@link PluginId#findId}). */
  public static final java.util.List<String> HOST_PLUGINS = java.util.List.of("org.jetbrains.plugins.remote-run", "com.intellij.database");

  private PluginManagerCore() {
  }

  public static IdeaPluginDescriptor[] getPlugins() {
    return HOST_PLUGINS.stream().map(id -> getPlugin(PluginId.getId(id))).toArray(IdeaPluginDescriptor[]::new);
  }

  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    if (id != null && HOST_PLUGINS.contains(id.getIdString())) {
      return new IdeaPluginDescriptor() {
        public String getVersion() { return "host"; }

        public PluginId getPluginId() { return id; }

        public ClassLoader getPluginClassLoader() { return PluginManagerCore.class.getClassLoader(); }
      };
    }
    return null;
  }

  /** The plug-ins the stand-in finds are always enabled. */
  public static boolean enablePlugin(PluginId id) {
    return getPlugin(id) != null;
  }
}
