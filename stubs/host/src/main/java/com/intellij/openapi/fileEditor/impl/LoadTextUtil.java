// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Text of a file's bytes. */
public final class LoadTextUtil {
  private LoadTextUtil() {
  }

  public static CharSequence loadText(VirtualFile file) {
    try {
      return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }

  public static CharSequence getTextByBinaryPresentation(byte[] bytes, Charset charset) {
    return new String(bytes, charset);
  }

  public static CharSequence getTextByBinaryPresentation(byte[] bytes, VirtualFile file) {
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
