// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types;

/** The constraints on type variables under which a type conforms to another; the stand-in keeps none. */
public final class ConstraintSystem implements ConstraintsResult {
  private static final ConstraintSystem EMPTY = new ConstraintSystem();

  private ConstraintSystem() {
  }

  public static ConstraintSystem empty() {
    return EMPTY;
  }
}
