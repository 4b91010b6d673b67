// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class VfsUtil {
  private VfsUtil() {
  }

  public static void saveText(VirtualFile file, String text) throws IOException {
    try (OutputStream out = file.getOutputStream(null)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }
}
