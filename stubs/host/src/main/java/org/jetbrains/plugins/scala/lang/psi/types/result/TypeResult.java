// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types.result;

import java.util.function.Consumer;
import org.jetbrains.plugins.scala.lang.psi.types.ScType;
import scala.Option;

/** A computed type, or a failure to compute it. */
public final class TypeResult {
  private final ScType type;

  private TypeResult(ScType type) {
    this.type = type;
  }

  public static TypeResult of(ScType type) { return new TypeResult(type); }

  public static TypeResult failure() { return new TypeResult(null); }

  public void foreach(Consumer<? super ScType> action) {
    if (type != null) action.accept(type);
  }

  public Option<ScType> toOption() { return Option.apply(type); }
}
