// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public class ContentEntry {
  private final VirtualFile file;

  public ContentEntry(VirtualFile file) {
    this.file = file;
  }

  public VirtualFile getFile() {
    return file;
  }
}
