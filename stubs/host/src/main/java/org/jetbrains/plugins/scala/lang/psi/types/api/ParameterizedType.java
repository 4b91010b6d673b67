// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types.api;

import org.jetbrains.plugins.scala.lang.psi.types.ScType;
import org.jetbrains.plugins.scala.lang.psi.types.recursiveUpdate.ScSubstitutor;
import scala.collection.immutable.Seq;

/** A type applied to type arguments, e.g. Box[Foo]. */
public interface ParameterizedType extends ScType {
  ScType designator();

  Seq<ScType> typeArguments();

  /** Maps the type parameters of the designator to the type arguments. */
  ScSubstitutor substitutor();
}
