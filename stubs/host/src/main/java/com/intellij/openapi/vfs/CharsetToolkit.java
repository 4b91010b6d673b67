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

  /** The byte order mark a charset must start with (UTF-16 and UTF-32 without a stated order), else null. */
  public static byte[] getMandatoryBom(Charset charset) {
    if (charset.name().equals("UTF-16")) return new byte[]{(byte)0xFE, (byte)0xFF};
    if (charset.name().equals("UTF-32")) return new byte[]{0, 0, (byte)0xFE, (byte)0xFF};
    return null;
  }

  /** Whether text in the charset may start with the given byte order mark. */
  public static boolean canHaveBom(Charset charset, byte[] bom) {
    return charset.name().startsWith("UTF") && java.util.Arrays.equals(bom, "\uFEFF".getBytes(charset));
  }
}
