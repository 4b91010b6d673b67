// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find.findUsages;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/** Makes the find usages handler of the elements it accepts (extension point com.intellij.findUsagesHandlerFactory). */
public abstract class FindUsagesHandlerFactory {
  public static final ExtensionPointName<FindUsagesHandlerFactory> EP_NAME = ExtensionPointName.create("com.intellij.findUsagesHandlerFactory");

  public abstract boolean canFindUsages(PsiElement element);

  public abstract FindUsagesHandler createFindUsagesHandler(PsiElement element, boolean forHighlightUsages);
}
