// Stand-in for the IDE host, written from this project's calls.
package com.intellij.notebook.editor;

import com.intellij.openapi.vfs.VirtualFile;

/** A file that shows another file's content; the origin is that other file. */
public interface BackedVirtualFile {
  VirtualFile getOriginFile();
}
