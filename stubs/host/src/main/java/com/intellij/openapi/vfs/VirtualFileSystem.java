// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.file.Path;

public abstract class VirtualFileSystem {
  public abstract String getProtocol();

  public abstract VirtualFile findFileByPath(String path);

  public abstract void refresh(boolean asynchronous);

  public abstract VirtualFile refreshAndFindFileByPath(String path);

  public abstract void addVirtualFileListener(VirtualFileListener listener);

  public abstract void removeVirtualFileListener(VirtualFileListener listener);

  protected abstract void deleteFile(Object requestor, VirtualFile vFile) throws IOException;

  protected abstract void moveFile(Object requestor, VirtualFile vFile, VirtualFile newParent) throws IOException;

  protected abstract void renameFile(Object requestor, VirtualFile vFile, String newName) throws IOException;

  protected abstract VirtualFile createChildFile(Object requestor, VirtualFile vDir, String fileName) throws IOException;

  protected abstract VirtualFile createChildDirectory(Object requestor, VirtualFile vDir, String dirName) throws IOException;

  protected abstract VirtualFile copyFile(Object requestor, VirtualFile virtualFile, VirtualFile newParent, String copyName)
    throws IOException;

  public abstract boolean isReadOnly();

  public Path getNioPath(VirtualFile file) {
    return null;
  }
}
