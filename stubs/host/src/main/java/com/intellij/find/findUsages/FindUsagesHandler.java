// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find.findUsages;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;

/** Finds the usages of an element: the references that the registered reference searches find in the options' scope. */
public abstract class FindUsagesHandler {
  private final PsiElement psiElement;

  protected FindUsagesHandler(PsiElement psiElement) {
    this.psiElement = psiElement;
  }

  public final PsiElement getPsiElement() {
    return psiElement;
  }

  public final Project getProject() {
    return psiElement.getProject();
  }

  public PsiElement[] getPrimaryElements() {
    return new PsiElement[]{psiElement};
  }

  public PsiElement[] getSecondaryElements() {
    return new PsiElement[0];
  }

  public FindUsagesOptions getFindUsagesOptions() {
    return getFindUsagesOptions(null);
  }

  public FindUsagesOptions getFindUsagesOptions(DataContext dataContext) {
    // This stub ignores the data context and returns options with a null search scope. The
    // platform handler builds its options from the project, with a real scope.
    return new FindUsagesOptions(null);
  }

  public AbstractFindUsagesDialog getFindUsagesDialog(boolean isSingleFile, boolean toShowInNewTab, boolean mustOpenInNewTab) {
    return new CommonFindUsagesDialog(psiElement, getProject(), getFindUsagesOptions(), toShowInNewTab, mustOpenInNewTab, isSingleFile, this);
  }

  public boolean processElementUsages(PsiElement element, Processor<? super UsageInfo> processor, FindUsagesOptions options) {
    if (!options.isUsages) return true;
    ReferencesSearch.SearchParameters parameters = new ReferencesSearch.SearchParameters(element, options.searchScope, false, null);
    return ReferencesSearch.search(parameters).forEach((PsiReference reference) -> processor.process(new UsageInfo(reference)));
  }
}
