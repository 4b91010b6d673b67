// Stand-in for the IDE host, written from this project's calls.
package com.intellij;

public class DynamicBundle extends AbstractBundle {
  protected DynamicBundle(String pathToBundle) {
    super(pathToBundle);
  }

  protected DynamicBundle(Class<?> bundleClass, String pathToBundle) {
    super(pathToBundle);
  }
}
