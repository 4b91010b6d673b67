// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.psi.PsiFile;

/** Registered in plugin.xml as lang.psiStructureViewFactory for a language. */
public interface PsiStructureViewFactory {
  StructureViewBuilder getStructureViewBuilder(PsiFile psiFile);
}
