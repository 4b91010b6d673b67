// Stand-in for the IDE host, written from this project's calls.
package com.intellij.patterns;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import java.util.function.Predicate;

/** Takes PSI elements that pass all of its conditions. */
public class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> implements ElementPattern<T> {
  private final Predicate<PsiElement> condition;

  PsiElementPattern(Predicate<PsiElement> condition) {
    this.condition = condition;
  }

  @Override
  public boolean accepts(Object o) {
    return o instanceof PsiElement && condition.test((PsiElement)o);
  }

  /**
   * Unlike the platform's pattern, which returns Self here, this stub returns a Capture that keeps
   * this pattern's condition and adds the element-type test.
   */
  public Capture<T> withElementType(TokenSet types) {
    return new Capture<>(condition.and(e -> {
      ASTNode node = e.getNode();
      return node != null && types.contains(node.getElementType());
    }));
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    Capture(Predicate<PsiElement> condition) {
      super(condition);
    }
  }
}
