// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.vfs;

public final class StandardFileSystems {
  private StandardFileSystems() {
  }

  public static LocalFileSystem local() {
    return LocalFileSystem.getInstance();
  }
}
