// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types;

public interface ScType {
  /** The fully qualified text, e.g. _root_.scala.Tuple2[Int, Foo]. */
  String canonicalText();

  default TypeSystem typeSystem() { return TypeSystem.INSTANCE; }
}
