// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interns ids in a static map, seeded from the host's plugin list when the class loads.
 */
public final class PluginId implements Comparable<PluginId> {
  private static final Map<String, PluginId> IDS = new ConcurrentHashMap<>();

  static {
    com.intellij.ide.plugins.PluginManagerCore.HOST_PLUGINS.forEach(PluginId::getId);
  }
  private final String idString;

  private PluginId(String idString) {
    this.idString = idString;
  }

  public static PluginId getId(String idString) {
    return IDS.computeIfAbsent(idString, PluginId::new);
  }

  public static PluginId findId(String... idStrings) {
    for (String id : idStrings) {
      PluginId found = IDS.get(id);
      if (found != null) return found;
    }
    return null;
  }

  public String getIdString() {
    return idString;
  }

  @Override
  public int compareTo(PluginId o) {
    return idString.compareTo(o.idString);
  }

  @Override
  public String toString() {
    return idString;
  }
}
