// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.types;

import com.intellij.psi.PsiClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.jetbrains.plugins.scala.lang.psi.types.api.designator.ScDesignatorType;

/** Conformance of types: a class's type conforms to the type of that class and of each of its supers. */
public final class TypeSystem {
  static final TypeSystem INSTANCE = new TypeSystem();

  private TypeSystem() {
  }

  /** Whether [right] conforms to [left]: [constraints] when it does, ConstraintsResult.Left$ when it does not. */
  public ConstraintsResult conformsInner(ScType left, ScType right, scala.collection.immutable.Set<PsiClass> visited,
                                         ConstraintSystem constraints, boolean checkWeak) {
    if (left.canonicalText().equals(right.canonicalText())) return constraints;
    if (left instanceof ScDesignatorType && right instanceof ScDesignatorType &&
        ((ScDesignatorType)right).productElement(0) instanceof PsiClass &&
        inherits((PsiClass)((ScDesignatorType)right).productElement(0), left.canonicalText(), new HashSet<>())) {
      return constraints;
    }
    return ConstraintsResult.Left$.MODULE$;
  }

  private static boolean inherits(PsiClass aClass, String canonicalText, Set<PsiClass> visited) {
    if (!visited.add(aClass)) return false;
    return Arrays.stream(aClass.getSupers())
      .anyMatch(s -> ("_root_." + s.getQualifiedName()).equals(canonicalText) || inherits(s, canonicalText, visited));
  }
}
