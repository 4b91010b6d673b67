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
}
