// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

/**
 * The stand-in keeps no installed-plugin registry: only the host's plug-ins it stands in for are found by id (the
 * remote-run plug-in's SSH terminal, and the Java support, whose PSI the host builds).
 */
public final class PluginManagerCore {
  private PluginManagerCore() {
  }

  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    if (id != null && ("org.jetbrains.plugins.remote-run".equals(id.getIdString()) || "com.intellij.java".equals(id.getIdString()))) {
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
