// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.function.BiPredicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtil {
  private ZipUtil() {
  }

  /** Extracts the entries of the archive that the filter (folder, entry name) accepts, all of them without one. */
  public static void extract(Path file, Path outputDir, BiPredicate<Path, String> filter) throws IOException {
    try (ZipFile zip = new ZipFile(file.toFile())) {
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        Path target = outputDir.resolve(entry.getName()).normalize();
        if (!target.startsWith(outputDir.normalize())) throw new IOException("Invalid entry name: " + entry.getName());
        if (filter != null && !filter.test(target.getParent(), target.getFileName().toString())) continue;
        if (entry.isDirectory()) {
          Files.createDirectories(target);
          continue;
        }
        Files.createDirectories(target.getParent());
        try (InputStream in = zip.getInputStream(entry)) {
          Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
