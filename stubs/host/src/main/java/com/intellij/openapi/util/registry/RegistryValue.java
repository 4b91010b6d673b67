// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util.registry;

/** A registry flag; as in Registry.is, its value lives in the system property of its key. */
public final class RegistryValue {
  private final String key;

  RegistryValue(String key) {
    this.key = key;
  }

  public boolean asBoolean() {
    return Boolean.getBoolean(key);
  }

  public void setValue(boolean value) {
    System.setProperty(key, String.valueOf(value));
  }
}
