// Stand-in for the IDE host, written from this project's calls.
package com.intellij;

public final class CommonBundle {
  private CommonBundle() {
  }

  public static String getOkButtonText() {
    return "OK";
  }

  /** The host's common texts this project asks for by key; other keys come back as given. */
  public static String message(String key, Object... params) {
    return switch (key) {
      case "title.confirmation" -> "Confirmation";
      default -> key;
    };
  }

  public static String getCancelButtonText() {
    return "Cancel";
  }
}
