// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.statements;

/** A def with a body. */
public interface ScFunctionDefinition extends ScFunction {
}
