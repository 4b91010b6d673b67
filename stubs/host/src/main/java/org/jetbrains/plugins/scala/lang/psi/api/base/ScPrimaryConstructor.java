// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.base;

import org.jetbrains.plugins.scala.lang.psi.api.statements.params.ScParameter;
import org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef.ScMember;
import scala.collection.immutable.Seq;

public interface ScPrimaryConstructor extends ScMember {
  Seq<ScParameter> valueParameters();
}
