// Stand-in for the IDE host, written from this project's calls.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;
import java.util.ArrayList;
import java.util.List;

/** The providers the contributors of one language register; gives an element the references of the providers whose pattern takes it. */
public class PsiReferenceRegistrar {
  private final List<ElementPattern<? extends PsiElement>> patterns = new ArrayList<>();
  private final List<PsiReferenceProvider> providers = new ArrayList<>();

  public void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider) {
    patterns.add(pattern);
    providers.add(provider);
  }

  public PsiReference[] getReferences(PsiElement element) {
    List<PsiReference> result = new ArrayList<>();
    for (int i = 0; i < providers.size(); i++) {
      if (patterns.get(i).accepts(element)) result.addAll(List.of(providers.get(i).getReferencesByElement(element, new ProcessingContext())));
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }
}
