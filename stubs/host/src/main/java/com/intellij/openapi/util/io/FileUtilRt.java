// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtilRt {
  /** A new empty file in the temporary folder, removed when the program exits. */
  public static File createTempFile(String prefix, String suffix) throws IOException {
    File file = Files.createTempFile(prefix, suffix).toFile();
    file.deleteOnExit();
    return file;
  }

  /** A new empty folder in the temporary folder. */
  public static File createTempDirectory(String prefix, String suffix) throws IOException {
    return Files.createTempDirectory(prefix + (suffix == null ? "" : suffix)).toFile();
  }

  public static String getExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? "" : fileName.substring(dot + 1);
  }
}
