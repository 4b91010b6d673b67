// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NlsActions {
  private NlsActions() {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface ActionText {
  }

  @Retention(RetentionPolicy.CLASS)
  public @interface ActionDescription {
  }
}
