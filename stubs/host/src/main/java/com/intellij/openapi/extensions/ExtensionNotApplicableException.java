// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.extensions;

/** Thrown by an extension's constructor when it does not apply here; the host then leaves the extension out. */
public final class ExtensionNotApplicableException extends RuntimeException {
  private static final ExtensionNotApplicableException INSTANCE = new ExtensionNotApplicableException();

  private ExtensionNotApplicableException() {
    super(null, null, false, false);
  }

  public static ExtensionNotApplicableException create() {
    return INSTANCE;
  }
}
