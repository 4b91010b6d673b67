// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.net;

public final class NetUtils {
  public static String getLocalHostString() {
    return "127.0.0.1";
  }
}
