// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide;

import java.awt.Desktop;
import java.net.URI;

public final class BrowserUtil {
  private BrowserUtil() {
  }

  public static void open(String url) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
        return;
      }
      // Without Desktop browse support this stub runs xdg-open, unlike the IDE, which opens links
      // through its configured browser launcher.
      new ProcessBuilder("xdg-open", url).start();
    }
    catch (Exception e) {
      System.err.println("Cannot open " + url + ": " + e);
    }
  }

  public static void browse(String url) {
    open(url);
  }
}
