// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types;

/** The answer of a conformance check: the constraints under which it holds, or Left when it does not. */
public interface ConstraintsResult {
  final class Left$ implements ConstraintsResult {
    public static final Left$ MODULE$ = new Left$();

    private Left$() {
    }
  }
}
