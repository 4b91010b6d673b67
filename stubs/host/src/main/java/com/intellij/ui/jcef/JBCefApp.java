// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.jcef;

/** The embedded browser engine is not part of the host: it is never supported. */
public final class JBCefApp {
  private JBCefApp() {
  }

  public static boolean isSupported() {
    return false;
  }
}
