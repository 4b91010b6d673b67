// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api;

import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.scala.lang.resolve.ScalaResolveResult;
import scala.Option;
import scala.collection.immutable.Seq;

public interface ImplicitArgumentsOwner extends PsiElement {
  /** The implicit arguments supplied here; empty when they are not known. */
  default Option<Seq<ScalaResolveResult>> findImplicitArguments() { return Option.empty(); }
}
