// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util.io;

import java.nio.file.Path;

public final class NioPathUtil {
  private NioPathUtil() {
  }

  /** The path, normalized, with forward slashes. */
  public static String toCanonicalPath(Path path) {
    return path.toAbsolutePath().normalize().toString().replace('\\', '/');
  }
}
