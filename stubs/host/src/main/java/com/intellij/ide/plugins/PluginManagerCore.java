// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.stubhost.Host;
import com.intellij.stubhost.PluginDescriptor;

/**
 * The installed plug-ins: the one loaded from plugin.xml (its id, version and change notes) and the host's plug-ins it
 * stands in for that are found by id (the remote-run plug-in's SSH terminal, the Database plug-in's data grid and model,
 * and the Java support, whose PSI the host builds).
 */
public final class PluginManagerCore {
  /** The host's own plug-ins: their ids are known from the start ({@link PluginId#findId}). */
  public static final java.util.List<String> HOST_PLUGINS = java.util.List.of("org.jetbrains.plugins.remote-run", "com.intellij.database", "com.intellij.java");

  private PluginManagerCore() {
  }

  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    if (id != null && HOST_PLUGINS.contains(id.getIdString())) {
      return new IdeaPluginDescriptor() {
        public String getVersion() { return "host"; }

        public PluginId getPluginId() { return id; }

        public ClassLoader getPluginClassLoader() { return PluginManagerCore.class.getClassLoader(); }
      };
    }
    ApplicationManager.getApplication();
    PluginDescriptor loaded = Host.INSTANCE.getPlugin();
    if (id != null && id.getIdString().equals(loaded.getId())) {
      return new IdeaPluginDescriptor() {
        public String getVersion() { return loaded.getVersion(); }

        public PluginId getPluginId() { return id; }

        public ClassLoader getPluginClassLoader() { return PluginManagerCore.class.getClassLoader(); }

        public String getChangeNotes() { return loaded.getChangeNotes(); }

        public String toString() { return id.getIdString() + " " + loaded.getVersion(); }
      };
    }
    return null;
  }

  /** The plug-in loaded from plugin.xml. */
  public static IdeaPluginDescriptor[] getPlugins() {
    ApplicationManager.getApplication();
    String id = Host.INSTANCE.getPlugin().getId();
    return id == null ? new IdeaPluginDescriptor[0] : new IdeaPluginDescriptor[]{getPlugin(PluginId.getId(id))};
  }

  /** The plug-ins the stand-in finds are always enabled. */
  public static boolean enablePlugin(PluginId id) {
    return getPlugin(id) != null;
  }
}
