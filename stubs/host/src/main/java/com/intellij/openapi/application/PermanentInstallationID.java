// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.application;

import java.util.UUID;

public final class PermanentInstallationID {
  private static final String ID = UUID.randomUUID().toString();

  private PermanentInstallationID() {
  }

  public static String get() {
    return ID;
  }
}
