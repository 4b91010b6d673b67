// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.vfs;

import java.nio.charset.Charset;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;

/** Guesses the charset of bytes: UTF-8 when they decode as UTF-8, else the default given. */
public class CharsetToolkit {
  private final byte[] myBytes;
  private final Charset myDefault;

  public CharsetToolkit(byte[] bytes, Charset defaultCharset) {
    myBytes = bytes;
    myDefault = defaultCharset;
  }

  public Charset guessEncoding(int guessLength) {
    int length = Math.min(guessLength, myBytes.length);
    try {
      StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(myBytes, 0, length));
      return StandardCharsets.UTF_8;
    }
    catch (CharacterCodingException e) {
      return myDefault;
    }
  }

  public static Charset guessEncoding(java.io.File file, int bytesToAnalyze, Charset defaultCharset) throws java.io.IOException {
    return new CharsetToolkit(java.nio.file.Files.readAllBytes(file.toPath()), defaultCharset).guessEncoding(bytesToAnalyze);
  }

  /**
   * The byte order mark a charset must start with, in the order it writes: big-endian for UTF-16 and UTF-32 without a stated
   * order and for their big-endian BOM charsets, little-endian for the little-endian BOM charsets; else null.
   */
  public static byte[] getMandatoryBom(Charset charset) {
    switch (charset.name()) {
      case "UTF-16":
        return new byte[]{(byte)0xFE, (byte)0xFF};
      case "x-UTF-16LE-BOM":
        return new byte[]{(byte)0xFF, (byte)0xFE};
      case "UTF-32":
      case "X-UTF-32BE-BOM":
        return new byte[]{0, 0, (byte)0xFE, (byte)0xFF};
      case "X-UTF-32LE-BOM":
        return new byte[]{(byte)0xFF, (byte)0xFE, 0, 0};
      default:
        return null;
    }
  }

  /**
   * Whether the bytes start with the charset's mandatory byte order mark in either byte order (UTF-16 and UTF-32 read both),
   * or the charset has none.
   */
  public static boolean hasMandatoryBom(byte[] bytes, Charset charset) {
    byte[] bom = getMandatoryBom(charset);
    if (bom == null) return true;
    byte[] reversed = new byte[bom.length];
    for (int i = 0; i < bom.length; i++) reversed[i] = bom[bom.length - 1 - i];
    return startsWith(bytes, bom) || startsWith(bytes, reversed);
  }

  /** Whether the bytes are text in the charset: they decode with no malformed or unmappable input. */
  public static boolean decodes(byte[] bytes, Charset charset) {
    try {
      charset.newDecoder().decode(ByteBuffer.wrap(bytes));
      return true;
    }
    catch (CharacterCodingException e) {
      return false;
    }
  }

  private static boolean startsWith(byte[] bytes, byte[] prefix) {
    return bytes.length >= prefix.length && java.util.Arrays.equals(bytes, 0, prefix.length, prefix, 0, prefix.length);
  }

  /** Whether text in the charset may start with the given byte order mark. */
  public static boolean canHaveBom(Charset charset, byte[] bom) {
    return charset.name().startsWith("UTF") && java.util.Arrays.equals(bom, "\uFEFF".getBytes(charset));
  }
}
