// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named value kept for a file by its URL. The host keeps it while the program runs (no persistent file cache).
 */
public class FileAttribute {
  private final Map<String, byte[]> values = new ConcurrentHashMap<>();

  public FileAttribute(String id, int version, boolean fixedSize) {
  }

  /** The stored value, or null when none was written for the file. */
  public DataInputStream readFileAttribute(VirtualFile file) {
    byte[] bytes = values.get(file.getUrl());
    return bytes == null ? null : new DataInputStream(new ByteArrayInputStream(bytes));
  }

  /** The value written is stored when the stream is closed. */
  public DataOutputStream writeFileAttribute(VirtualFile file) {
    String url = file.getUrl();
    return new DataOutputStream(new ByteArrayOutputStream() {
      @Override
      public void close() {
        values.put(url, toByteArray());
      }
    });
  }
}
