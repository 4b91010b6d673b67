// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.api;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import scala.Option;

/** A shape: Scala files get no parser in the host; a test builds the elements it needs. */
public interface ScalaPsiElement extends PsiElement {
  /** The direct children of the given class, in source order. */
  @SuppressWarnings("unchecked")
  default <T> T[] findChildrenByClassScala(Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child : getChildren()) if (aClass.isInstance(child)) result.add(aClass.cast(child));
    return result.toArray((T[]) Array.newInstance(aClass, 0));
  }

  /** The first direct child whose node is of the type. */
  default Option<PsiElement> findFirstChildByType(IElementType type) {
    for (PsiElement child : getChildren()) {
      if (child.getNode() != null && child.getNode().getElementType() == type) return Option.apply(child);
    }
    return Option.empty();
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof ScalaElementVisitor) ((ScalaElementVisitor)visitor).visitScalaElement(this);
    else visitor.visitElement(this);
  }
}
