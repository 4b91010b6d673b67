// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileChooser;

/**
 * Holds three values; the platform's extends FileChooserDescriptor.
 */
public class FileSaverDescriptor {
  private final String title;
  private final String description;
  private final String[] extensions;

  public FileSaverDescriptor(String title, String description, String... extensions) {
    this.title = title;
    this.description = description;
    this.extensions = extensions;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String[] getFileExtensions() {
    return extensions;
  }
}
