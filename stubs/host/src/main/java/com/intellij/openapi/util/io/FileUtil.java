// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class FileUtil {
  public static String toCanonicalPath(String path) {
    if (path == null) return null;
    return Paths.get(path).normalize().toString().replace('\\', '/');
  }

  public static String toCanonicalPath(String path, char separatorChar, boolean removeLastSlash) {
    if (path == null) return null;
    String sep = String.valueOf(separatorChar);
    boolean absolute = path.startsWith(sep);
    java.util.ArrayDeque<String> parts = new java.util.ArrayDeque<>();
    for (String part : path.split(java.util.regex.Pattern.quote(sep))) {
      if (part.isEmpty() || part.equals(".")) continue;
      if (part.equals("..") && !parts.isEmpty() && !parts.peekLast().equals("..")) parts.removeLast();
      else if (!(part.equals("..") && absolute)) parts.addLast(part);
    }
    String result = (absolute ? sep : "") + String.join(sep, parts);
    if (!removeLastSlash && path.endsWith(sep) && !result.endsWith(sep)) result += sep;
    return result;
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  /** The path of file relative to base, or null when file is not under base. */
  public static String getRelativePath(File base, File file) {
    // When file lies outside base this stub gives null, whereas the IDE builds a relative path
    // with .. steps.
    String basePath = base.getAbsolutePath();
    String filePath = file.getAbsolutePath();
    if (filePath.equals(basePath)) return ".";
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return filePath.startsWith(prefix) ? filePath.substring(prefix.length()) : null;
  }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    File current = strict ? file.getAbsoluteFile().getParentFile() : file.getAbsoluteFile();
    File target = ancestor.getAbsoluteFile();
    while (current != null) {
      if (current.equals(target)) return true;
      current = current.getParentFile();
    }
    return false;
  }

  /** Deletes a file or a folder with its contents. */
  public static boolean delete(File file) {
    File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
    if (children != null) for (File child : children) if (!delete(child)) return false;
    return file.delete() || !file.exists();
  }

  public static void rename(File source, File target) throws IOException {
    Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
    File file = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, suffix);
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  public static String sanitizeFileName(String name) {
    return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", "_");
  }

  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public static File createTempDirectory(String prefix, String suffix, boolean deleteOnExit) throws IOException {
    File dir = java.nio.file.Files.createTempDirectory(prefix).toFile();
    File named = new File(dir.getParentFile(), dir.getName() + suffix);
    if (!dir.renameTo(named)) named = dir;
    if (deleteOnExit) named.deleteOnExit();
    return named;
  }

  public static String loadFile(File file, java.nio.charset.Charset charset) throws IOException {
    return new String(java.nio.file.Files.readAllBytes(file.toPath()), charset);
  }

  /** A name in the folder that nothing has yet: the prefix, else the prefix with 1, 2, ... after it (and the extension). */
  public static String createSequentFileName(File aParentFolder, String aFilePrefix, String aExtension) {
    String ext = aExtension.isEmpty() ? "" : "." + aExtension;
    String name = aFilePrefix + ext;
    for (int i = 1; new File(aParentFolder, name).exists(); i++) name = aFilePrefix + i + ext;
    return name;
  }
}
