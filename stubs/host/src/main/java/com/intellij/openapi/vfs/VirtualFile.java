// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  private Charset charset;
  private byte[] bom;

  public abstract String getName();

  public abstract VirtualFileSystem getFileSystem();

  public abstract String getPath();

  public abstract boolean isWritable();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException;

  public abstract byte[] contentsToByteArray() throws IOException;

  public abstract long getTimeStamp();

  public abstract long getLength();

  public abstract void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable);

  public abstract InputStream getInputStream() throws IOException;

  public void refresh(boolean asynchronous, boolean recursive) {
    refresh(asynchronous, recursive, null);
  }

  public final OutputStream getOutputStream(Object requestor) throws IOException {
    return getOutputStream(requestor, -1, -1);
  }

  public void setBinaryContent(byte[] content) throws IOException {
    try (OutputStream out = getOutputStream(this)) {
      out.write(content);
    }
  }

  public String getUrl() {
    return getFileSystem().getProtocol() + "://" + getPath();
  }

  public String getPresentableUrl() {
    return getPath();
  }

  public String getPresentableName() {
    return getName();
  }

  public String getCanonicalPath() {
    return getPath();
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public boolean exists() {
    return isValid();
  }

  public boolean isInLocalFileSystem() {
    return false;
  }

  /**
   * Gives the disk time stamp, whereas in the IDE this is a separate stamp that changes on each
   * content change.
   */
  public long getModificationStamp() {
    return getTimeStamp();
  }

  public VirtualFile findChild(String name) {
    VirtualFile[] children = getChildren();
    if (children == null) return null;
    for (VirtualFile child : children) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  public VirtualFile findFileByRelativePath(String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  public Path toNioPath() {
    Path path = getFileSystem().getNioPath(this);
    if (path == null) throw new UnsupportedOperationException("No local path for " + getUrl());
    return path;
  }

  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFileName(getName());
  }

  public boolean isCharsetSet() {
    return charset != null;
  }

  /**
   * With no charset set this gives UTF-8, whereas the IDE falls back to the encoding configured
   * for the file, project or IDE.
   */
  public Charset getCharset() {
    return charset == null ? StandardCharsets.UTF_8 : charset;
  }

  public void setCharset(Charset charset) {
    this.charset = charset;
  }

  public byte[] getBOM() {
    return bom;
  }

  public void setBOM(byte[] bom) {
    this.bom = bom;
  }

  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    return getFileSystem().createChildFile(requestor, this, name);
  }

  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    return getFileSystem().createChildDirectory(requestor, this, name);
  }

  public void delete(Object requestor) throws IOException {
    getFileSystem().deleteFile(requestor, this);
  }

  public void rename(Object requestor, String newName) throws IOException {
    getFileSystem().renameFile(requestor, this, newName);
  }

  public void move(Object requestor, VirtualFile newParent) throws IOException {
    getFileSystem().moveFile(requestor, this, newParent);
  }

  public VirtualFile copy(Object requestor, VirtualFile newParent, String copyName) throws IOException {
    return getFileSystem().copyFile(requestor, this, newParent, copyName);
  }

  @Override
  public String toString() {
    return "VirtualFile: " + getPresentableUrl();
  }
}
