// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
  public static FileChooserDescriptor createSingleFileDescriptor() {
    return new FileChooserDescriptor(true, false, false, false, false, false);
  }

  /** A single file; the extension is shown as the description, any file can be chosen. */
  public static FileChooserDescriptor createSingleFileDescriptor(String extension) {
    return createSingleFileDescriptor().withDescription("*." + extension);
  }

  public static FileChooserDescriptor createSingleFolderDescriptor() {
    return new FileChooserDescriptor(false, true, false, false, false, false);
  }

  public static FileChooserDescriptor createAllButJarContentsDescriptor() {
    return new FileChooserDescriptor(true, true, true, true, false, true);
  }
}
