// Stand-in for the IDE host, written from this project's calls.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

/** A usage found: the element of a reference (a usage in code). */
public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];

  public final boolean isNonCodeUsage;
  private final PsiElement element;

  public UsageInfo(PsiReference reference) {
    this(reference.getElement(), false);
  }

  public UsageInfo(PsiElement element, boolean isNonCodeUsage) {
    this.element = element;
    this.isNonCodeUsage = isNonCodeUsage;
  }

  public PsiElement getElement() {
    return element;
  }
}
