// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api.statements;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.scala.lang.psi.api.toplevel.typedef.ScMember;
import org.jetbrains.plugins.scala.lang.psi.types.result.Typeable;
import scala.collection.immutable.Seq;

/** A val or var; its type is the declared or inferred type of the whole pattern. */
public interface ScValueOrVariable extends ScMember, Typeable {
  Seq<PsiNamedElement> declaredElements();

  default PsiNamedElement[] declaredElementsArray() {
    return scala.jdk.javaapi.CollectionConverters.asJava(declaredElements()).toArray(new PsiNamedElement[0]);
  }
}
