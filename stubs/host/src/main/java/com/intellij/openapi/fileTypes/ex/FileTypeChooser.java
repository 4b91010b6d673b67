// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;

public final class FileTypeChooser {
  private FileTypeChooser() {
  }

  /** The type registered for the name; the host knows every name, so no association is asked for. */
  public static FileType getKnownFileTypeOrAssociate(String fileName) {
    return FileTypeRegistry.getInstance().getFileTypeByFileName(fileName);
  }
}
