// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.statements;

import org.jetbrains.plugins.scala.lang.psi.types.result.TypeResult;

/** type A = B */
public interface ScTypeAliasDefinition extends ScTypeAlias {
  TypeResult aliasedType();
}
