// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.actions;

import java.awt.Desktop;
import java.io.File;

/** Shows a file or folder in the system file manager. */
public class RevealFileAction {
  /** What was asked to be shown, last one last (for tests). */
  public static final java.util.List<File> revealed = new java.util.concurrent.CopyOnWriteArrayList<>();

  public static void openDirectory(File directory) {
    revealed.add(directory);
    open(directory);
  }

  public static void openFile(java.nio.file.Path file) {
    openFile(file.toFile());
  }

  public static void openFile(File file) {
    revealed.add(file);
    doOpen(file.getParentFile() != null ? file.getParentFile() : file, file);
  }

  private static void doOpen(File dir, File toSelect) {
    open(dir);
  }

  private static void open(File file) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) Desktop.getDesktop().open(file);
    }
    catch (Exception ignored) {
    }
  }
}
