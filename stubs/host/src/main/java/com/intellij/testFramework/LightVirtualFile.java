// Stand-in for the IDE host, written from this project's calls.
package com.intellij.testFramework;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A file that lives in memory only: its content is a string. */
public class LightVirtualFile extends VirtualFile {
  private static final VirtualFileSystem FILE_SYSTEM = new LightFileSystem();
  private String name;
  private CharSequence content;
  private long modificationStamp = System.currentTimeMillis();
  private boolean writable = true;
  private boolean valid = true;
  private VirtualFile originalFile;

  public LightVirtualFile() {
    this("");
  }

  public LightVirtualFile(String name) {
    this(name, "");
  }

  public LightVirtualFile(String name, CharSequence content) {
    this.name = name;
    this.content = content;
  }

  private com.intellij.openapi.fileTypes.FileType fileType;

  public LightVirtualFile(String name, com.intellij.openapi.fileTypes.FileType fileType, CharSequence content) {
    this(name, content);
    this.fileType = fileType;
  }

  @Override
  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return fileType != null ? fileType : super.getFileType();
  }

  /** The file this one is a copy of, or null. */
  public VirtualFile getOriginalFile() {
    return originalFile;
  }

  public void setOriginalFile(VirtualFile originalFile) {
    this.originalFile = originalFile;
  }

  public CharSequence getContent() {
    return content;
  }

  /**
   * fireEvent is ignored and listeners get no change event, unlike IntelliJ's LightVirtualFile;
   * the stamp changes on every call.
   */
  public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
    this.content = content;
    modificationStamp = System.currentTimeMillis();
  }

  public void setWritable(boolean writable) {
    this.writable = writable;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return FILE_SYSTEM;
  }

  @Override
  public String getPath() {
    return "/" + name;
  }

  @Override
  public boolean isWritable() {
    return writable;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return valid;
  }

  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return new VirtualFile[0];
  }

  @Override
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
    return new ByteArrayOutputStream() {
      @Override
      public void close() {
        setContent(requestor, toString(getCharset()), true);
      }
    };
  }

  @Override
  public byte[] contentsToByteArray() {
    return content.toString().getBytes(getCharset());
  }

  @Override
  public long getTimeStamp() {
    return 0;
  }

  @Override
  public long getModificationStamp() {
    return modificationStamp;
  }

  @Override
  public long getLength() {
    return contentsToByteArray().length;
  }

  @Override
  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    if (postRunnable != null) postRunnable.run();
  }

  @Override
  public InputStream getInputStream() {
    return new ByteArrayInputStream(contentsToByteArray());
  }

  private static final class LightFileSystem extends VirtualFileSystem {
    @Override
    public String getProtocol() {
      return "mock";
    }

    @Override
    public VirtualFile findFileByPath(String path) {
      return null;
    }

    @Override
    public void refresh(boolean asynchronous) {
    }

    @Override
    public VirtualFile refreshAndFindFileByPath(String path) {
      return null;
    }

    @Override
    public void addVirtualFileListener(VirtualFileListener listener) {
    }

    @Override
    public void removeVirtualFileListener(VirtualFileListener listener) {
    }

    @Override
    protected void deleteFile(Object requestor, VirtualFile vFile) {
      ((LightVirtualFile)vFile).valid = false;
    }

    @Override
    protected void moveFile(Object requestor, VirtualFile vFile, VirtualFile newParent) throws IOException {
      throw new IOException("Light files have no folders");
    }

    @Override
    protected void renameFile(Object requestor, VirtualFile vFile, String newName) {
      ((LightVirtualFile)vFile).name = newName;
    }

    @Override
    protected VirtualFile createChildFile(Object requestor, VirtualFile vDir, String fileName) throws IOException {
      throw new IOException("Light files have no children");
    }

    @Override
    protected VirtualFile createChildDirectory(Object requestor, VirtualFile vDir, String dirName) throws IOException {
      throw new IOException("Light files have no children");
    }

    @Override
    protected VirtualFile copyFile(Object requestor, VirtualFile file, VirtualFile newParent, String copyName) {
      return new LightVirtualFile(copyName, ((LightVirtualFile)file).content);
    }

    @Override
    public boolean isReadOnly() {
      return false;
    }
  }
}
