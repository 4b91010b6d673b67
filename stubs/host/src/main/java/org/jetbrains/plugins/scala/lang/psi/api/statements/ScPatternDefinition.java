// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.statements;

/** A val or var with an initializer, whose expression is one of its children. */
public interface ScPatternDefinition extends ScValueOrVariable {
}
