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
      return new String(file.contentsToByteArray(), file.getCharset());
    }
    catch (IOException e) {
      return "";
    }
  }

  public static CharSequence getTextByBinaryPresentation(byte[] bytes, Charset charset) {
    return new String(bytes, charset);
  }

  public static CharSequence getTextByBinaryPresentation(byte[] bytes, VirtualFile file) {
    return new String(bytes, file.getCharset());
  }

  /** The charset to save text in and the bytes: the wanted charset when it can hold the text, else the current one. */
  public static com.intellij.openapi.util.Pair<Charset, byte[]> chooseMostlyHarmlessCharset(Charset existing, Charset wanted, String text) {
    Charset charset = wanted.newEncoder().canEncode(text) ? wanted : existing;
    return com.intellij.openapi.util.Pair.create(charset, text.getBytes(charset));
  }

  /** Why the file's charset was detected from its content; the host only takes the charset set on the file, so none. */
  public static Object getCharsetAutoDetectionReason(VirtualFile file) {
    return null;
  }
}
