// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi.util;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  public static PsiElement findFirstParent(PsiElement element, Condition<? super PsiElement> condition) {
    return findFirstParent(element, false, condition);
  }

  /** The element and all elements under it that are of the class, in document order. */
  public static <T> Collection<T> collectElementsOfType(PsiElement element, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    collect(element, aClass, result);
    return result;
  }

  private static <T> void collect(PsiElement element, Class<T> aClass, List<T> result) {
    if (aClass.isInstance(element)) result.add(aClass.cast(element));
    for (PsiElement child : element.getChildren()) collect(child, aClass, result);
  }

  /** The first element under the element, depth first, of the class. */
  public static <T> T findChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child : element.getChildren()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
      T found = findChildOfType(child, aClass);
      if (found != null) return found;
    }
    return null;
  }

  /** The first direct child of the class. */
  public static <T> T getChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child : element.getChildren()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    for (PsiElement current = strict ? element.getParent() : element; current != null; current = current.getParent()) {
      if (current == ancestor) return true;
    }
    return false;
  }

  /** The nearest strict ancestor of the class. */
  public static <T> T getParentOfType(PsiElement element, Class<T> aClass) {
    for (PsiElement current = element == null ? null : element.getParent(); current != null; current = current.getParent()) {
      if (aClass.isInstance(current)) return aClass.cast(current);
    }
    return null;
  }

  public static PsiElement findFirstParent(PsiElement element, boolean strict, Condition<? super PsiElement> condition) {
    PsiElement current = strict && element != null ? element.getParent() : element;
    while (current != null && !condition.value(current)) current = current.getParent();
    return current;
  }
}
