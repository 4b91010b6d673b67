// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types.result;

public interface Typeable {
  TypeResult type();
}
