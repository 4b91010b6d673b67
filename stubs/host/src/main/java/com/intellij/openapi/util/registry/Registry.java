// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util.registry;

/** Registry flags; every flag is off in the stand-in. */
public final class Registry {
  private Registry() {
  }

  public static boolean is(String key) {
    return Boolean.getBoolean(key);
  }

  public static RegistryValue get(String key) {
    return new RegistryValue(key);
  }
}
