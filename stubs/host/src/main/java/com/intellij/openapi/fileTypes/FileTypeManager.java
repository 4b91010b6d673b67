// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

/** File types by name, as the registry knows them. */
public class FileTypeManager {
  private static final FileTypeManager ourInstance = new FileTypeManager();

  public static FileTypeManager getInstance() {
    return ourInstance;
  }

  public FileType getFileTypeByExtension(String extension) {
    return getFileTypeByFileName("file." + extension);
  }

  public FileType getFileTypeByFileName(String fileName) {
    return FileTypeRegistry.getInstance().getFileTypeByFileName(fileName);
  }
}
