// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Files of the local disk; one VirtualFile object a path, so user data put on a file stays with it. */
public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();
  private final Map<String, LocalFile> files = new ConcurrentHashMap<>();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  private static String normalize(String path) {
    return new File(path).getAbsoluteFile().toPath().normalize().toString().replace(File.separatorChar, '/');
  }

  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    String normalized = normalize(path);
    if (!new File(normalized).exists()) return null;
    return files.computeIfAbsent(normalized, LocalFile::new);
  }

  public VirtualFile findFileByIoFile(File file) {
    return findFileByPath(file.getPath());
  }

  public VirtualFile findFileByNioFile(Path file) {
    return findFileByPath(file.toString());
  }

  /**
   * Same as findFileByIoFile here, since every lookup checks the disk directly; the IDE refreshes
   * its cached file state before looking.
   */
  public VirtualFile refreshAndFindFileByIoFile(File file) {
    return findFileByIoFile(file);
  }

  public VirtualFile refreshAndFindFileByNioFile(Path file) {
    return findFileByNioFile(file);
  }

  @Override
  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByPath(path);
  }

  /**
   * Does nothing, unlike the IDE, which reloads its cached view of the disk; each LocalFile here
   * reads the disk on every call, so there is nothing to reload.
   */
  @Override
  public void refresh(boolean asynchronous) {
  }

  /**
   * Listeners are dropped, so no change events are ever sent, whereas the IDE notifies them of
   * file changes.
   */
  @Override
  public void addVirtualFileListener(VirtualFileListener listener) {
  }

  @Override
  public void removeVirtualFileListener(VirtualFileListener listener) {
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  public Path getNioPath(VirtualFile file) {
    return Path.of(file.getPath());
  }

  @Override
  protected void deleteFile(Object requestor, VirtualFile vFile) throws IOException {
    Path path = Path.of(vFile.getPath());
    if (Files.isDirectory(path)) {
      try (var walk = Files.walk(path)) {
        for (Path p : walk.sorted((a, b) -> b.getNameCount() - a.getNameCount()).toList()) Files.delete(p);
      }
    }
    else {
      Files.deleteIfExists(path);
    }
    files.keySet().removeIf(p -> p.equals(vFile.getPath()) || p.startsWith(vFile.getPath() + "/"));
  }

  @Override
  protected void moveFile(Object requestor, VirtualFile vFile, VirtualFile newParent) throws IOException {
    Files.move(Path.of(vFile.getPath()), Path.of(newParent.getPath(), vFile.getName()));
    ((LocalFile)vFile).path = normalize(newParent.getPath() + "/" + vFile.getName());
  }

  @Override
  protected void renameFile(Object requestor, VirtualFile vFile, String newName) throws IOException {
    Path target = Path.of(vFile.getPath()).resolveSibling(newName);
    Files.move(Path.of(vFile.getPath()), target);
    ((LocalFile)vFile).path = normalize(target.toString());
  }

  @Override
  protected VirtualFile createChildFile(Object requestor, VirtualFile vDir, String fileName) throws IOException {
    Path path = Files.createFile(Path.of(vDir.getPath(), fileName));
    return findFileByNioFile(path);
  }

  @Override
  protected VirtualFile createChildDirectory(Object requestor, VirtualFile vDir, String dirName) throws IOException {
    Path path = Files.createDirectory(Path.of(vDir.getPath(), dirName));
    return findFileByNioFile(path);
  }

  @Override
  protected VirtualFile copyFile(Object requestor, VirtualFile file, VirtualFile newParent, String copyName) throws IOException {
    Path target = Path.of(newParent.getPath(), copyName);
    Files.copy(Path.of(file.getPath()), target, StandardCopyOption.REPLACE_EXISTING);
    return findFileByNioFile(target);
  }

  private final class LocalFile extends VirtualFile {
    private volatile String path;

    LocalFile(String path) {
      this.path = path;
    }

    private File io() {
      return new File(path);
    }

    @Override
    public String getName() {
      String name = io().getName();
      return name.isEmpty() ? path : name;
    }

    @Override
    public VirtualFileSystem getFileSystem() {
      return LocalFileSystem.this;
    }

    @Override
    public String getPath() {
      return path;
    }

    @Override
    public boolean isWritable() {
      return io().canWrite();
    }

    @Override
    public boolean isDirectory() {
      return io().isDirectory();
    }

    @Override
    public boolean isValid() {
      return io().exists();
    }

    @Override
    public boolean isInLocalFileSystem() {
      return true;
    }

    @Override
    public VirtualFile getParent() {
      File parent = io().getParentFile();
      return parent == null ? null : findFileByIoFile(parent);
    }

    @Override
    public VirtualFile[] getChildren() {
      File[] list = io().listFiles();
      if (list == null) return new VirtualFile[0];
      Arrays.sort(list);
      return Arrays.stream(list).map(LocalFileSystem.this::findFileByIoFile).filter(f -> f != null).toArray(VirtualFile[]::new);
    }

    @Override
    public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
      return new FileOutputStream(io());
    }

    @Override
    public byte[] contentsToByteArray() throws IOException {
      return Files.readAllBytes(io().toPath());
    }

    @Override
    public long getTimeStamp() {
      return io().lastModified();
    }

    @Override
    public long getLength() {
      return io().length();
    }

    /**
     * The runnable runs at once on the calling thread even when asynchronous is true; the IDE runs
     * it after the refresh ends.
     */
    @Override
    public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
      if (postRunnable != null) postRunnable.run();
    }

    @Override
    public InputStream getInputStream() throws IOException {
      return Files.newInputStream(io().toPath());
    }
  }
}
