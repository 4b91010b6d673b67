// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.externalSystem.util.ui;

/** How a build-system project shows in a chooser. */
public abstract class DataView<Data> {
  public abstract Data getData();
}
