// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/** Files the system opens with its own application. */
public final class NativeFileType {
  public static final FileType INSTANCE = new FileTypes.Named("NATIVE", true);

  private NativeFileType() {
  }

  public static boolean openAssociatedApplication(VirtualFile file) {
    try {
      Desktop.getDesktop().open(new File(file.getPath()));
      return true;
    }
    catch (IOException | UnsupportedOperationException e) {
      return false;
    }
  }
}
