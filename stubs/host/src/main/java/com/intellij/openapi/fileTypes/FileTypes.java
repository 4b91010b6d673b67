// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public final class FileTypes {
  public static final FileType ARCHIVE = new Named("ARCHIVE", true);
  public static final FileType UNKNOWN = new Named("UNKNOWN", true);
  public static final FileType PLAIN_TEXT = new Named("PLAIN_TEXT", false);

  private FileTypes() {
  }

  static final class Named implements FileType {
    private final String name;
    private final boolean binary;

    Named(String name, boolean binary) {
      this.name = name;
      this.binary = binary;
    }

    public String getName() {
      return name;
    }

    public String getDescription() {
      return name;
    }

    public String getDefaultExtension() {
      // Empty extension and null icon here; the platform's plain text type has "txt" and an icon.
      return "";
    }

    public Icon getIcon() {
      return null;
    }

    public boolean isBinary() {
      return binary;
    }
  }
}
