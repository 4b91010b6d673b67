// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final boolean myChooseMultiple;
  private String myTitle;
  private String myDescription;
  private com.intellij.openapi.util.Condition<? super com.intellij.openapi.vfs.VirtualFile> myFileFilter;

  /**
   * The three jar flags are ignored, so jars are neither offered as folders nor opened for their
   * contents as in the IDE.
   */
  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    myChooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() {
    return myChooseFiles;
  }

  public boolean isChooseFolders() {
    return myChooseFolders;
  }

  public boolean isChooseMultiple() {
    return myChooseMultiple;
  }

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String description) {
    myDescription = description;
  }

  public FileChooserDescriptor withTitle(String title) {
    myTitle = title;
    return this;
  }

  public FileChooserDescriptor withDescription(String description) {
    myDescription = description;
    return this;
  }

  public FileChooserDescriptor withFileFilter(com.intellij.openapi.util.Condition<? super com.intellij.openapi.vfs.VirtualFile> filter) {
    myFileFilter = filter;
    return this;
  }

  /** Folders always show; a file shows when the filter (if any) takes it. */
  public boolean isFileVisible(com.intellij.openapi.vfs.VirtualFile file) {
    return file.isDirectory() || myFileFilter == null || myFileFilter.value(file);
  }
}
