// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util;

public final class Urls {
  private Urls() {
  }

  /** The URL as it is written, already encoded. */
  public static Url newFromEncoded(String url) {
    return new Url(url);
  }
}
