// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.psi.resolve;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Makes a completion item of each declared name, once per name. */
public class CompletionVariantsProcessor implements PsiScopeProcessor {
  private final Map<String, LookupElement> variants = new LinkedHashMap<>();

  public CompletionVariantsProcessor(PsiElement context) {
  }

  @Override
  public boolean execute(PsiElement element, ResolveState state) {
    if (element instanceof PsiNamedElement && ((PsiNamedElement)element).getName() != null) {
      variants.putIfAbsent(((PsiNamedElement)element).getName(), LookupElementBuilder.create(((PsiNamedElement)element).getName()));
    }
    return true;
  }

  public List<LookupElement> getResultList() {
    return new ArrayList<>(variants.values());
  }
}
