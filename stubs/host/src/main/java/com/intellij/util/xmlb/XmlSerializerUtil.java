// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.xmlb;

import com.intellij.stubhost.StateXml;

public final class XmlSerializerUtil {
  private XmlSerializerUtil() {
  }

  /** Copies every readable and writable bean property (and public field) of from into to. */
  public static <T> void copyBean(T from, T to) {
    StateXml.INSTANCE.copyBean(from, to);
  }
}
