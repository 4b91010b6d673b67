// Stand-in for the IDE host, written from this project's calls.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class CommonFindUsagesDialog extends AbstractFindUsagesDialog {
  public CommonFindUsagesDialog(PsiElement element, Project project, FindUsagesOptions findUsagesOptions, boolean toShowInNewTab,
                                boolean mustOpenInNewTab, boolean isSingleFile, FindUsagesHandler handler) {
    super(project, findUsagesOptions);
  }
}
