// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.application;

import com.intellij.stubhost.Host;

public final class ApplicationManager {
  private ApplicationManager() {
  }

  public static Application getApplication() {
    return Host.application();
  }
}
