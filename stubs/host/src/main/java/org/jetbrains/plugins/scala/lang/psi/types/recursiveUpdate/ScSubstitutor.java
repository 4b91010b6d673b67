// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types.recursiveUpdate;

import java.util.function.UnaryOperator;
import org.jetbrains.plugins.scala.lang.psi.types.ScType;

/** Replaces type parameters by types. */
public final class ScSubstitutor {
  private static final ScSubstitutor EMPTY = new ScSubstitutor(UnaryOperator.identity());
  private final UnaryOperator<ScType> substitution;

  public ScSubstitutor(UnaryOperator<ScType> substitution) {
    this.substitution = substitution;
  }

  public static ScSubstitutor empty() { return EMPTY; }

  /** This substitution, then the other one. */
  public ScSubstitutor followed(ScSubstitutor other) {
    return new ScSubstitutor(type -> other.apply(apply(type)));
  }

  public ScType apply(ScType type) { return substitution.apply(type); }
}
