// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

/** Gives the text shown for a binary file. */
public interface BinaryFileDecompiler {
  CharSequence decompile(VirtualFile file);
}
