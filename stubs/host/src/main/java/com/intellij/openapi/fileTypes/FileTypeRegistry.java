// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeRegistry();

  public static FileTypeRegistry getInstance() {
    return INSTANCE;
  }

  public FileType getFileTypeByFileName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    String extension = dot < 0 ? "" : fileName.substring(dot + 1);
    return new FileType() {
      public String getName() {
        return extension.isEmpty() ? "PLAIN_TEXT" : extension.toUpperCase();
      }

      public String getDescription() {
        return getName();
      }

      public String getDefaultExtension() {
        return extension;
      }

      public Icon getIcon() {
        return IconLoader.getIcon("/fileTypes/" + extension + ".svg", FileTypeRegistry.class);
      }

      public boolean isBinary() {
        return false;
      }
    };
  }
}
