// Stand-in for the IDE host, written from this project's calls.
package com.intellij;

public final class CommonBundle {
  private CommonBundle() {
  }

  public static String getOkButtonText() {
    return "OK";
  }

  public static String getCancelButtonText() {
    return "Cancel";
  }
}
