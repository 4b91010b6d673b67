// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

/** What a resolve carries while it walks declarations; the host's walks carry nothing. */
public final class ResolveState {
  private static final ResolveState INITIAL = new ResolveState();

  private ResolveState() {
  }

  public static ResolveState initial() {
    return INITIAL;
  }
}
