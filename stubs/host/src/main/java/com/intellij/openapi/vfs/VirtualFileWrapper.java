// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.vfs;

import java.io.File;

public class VirtualFileWrapper {
  private final File file;

  public VirtualFileWrapper(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }
}
