// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.vfs.encoding;

public final class EncodingUtil {
  private EncodingUtil() {
  }

  public enum Magic8 {
    ABSOLUTELY,
    WELL_IF_YOU_INSIST,
    NO_WAY
  }
}
