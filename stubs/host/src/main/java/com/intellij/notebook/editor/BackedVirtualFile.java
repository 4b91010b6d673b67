// Stand-in for the IDE host, written from this project's calls.
package com.intellij.notebook.editor;

import com.intellij.openapi.vfs.VirtualFile;

/** A file that shows another file's content; the origin is that other file. */
public interface BackedVirtualFile {
  VirtualFile getOriginFile();

  /** The origin of a backed file; any other file is its own. */
  static VirtualFile getOriginFileIfBacked(VirtualFile file) {
    return file instanceof BackedVirtualFile ? ((BackedVirtualFile)file).getOriginFile() : file;
  }
}
