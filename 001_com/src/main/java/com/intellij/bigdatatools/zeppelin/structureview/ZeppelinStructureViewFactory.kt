/*
 * The IDE asks this factory for a structure view builder, and only Zeppelin PSI files get one.
 */
package com.intellij.bigdatatools.zeppelin.structureview

import com.intellij.bigdatatools.zeppelin.psi.ZeppelinPsiFile
import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.psi.PsiFile

class ZeppelinStructureViewFactory : PsiStructureViewFactory {
  override fun getStructureViewBuilder(psiFile: PsiFile): StructureViewBuilder? {
    // Any other file type returns null, so it has no structure view.
    val zeppelinPsiFile = (psiFile as? ZeppelinPsiFile) ?: return null
    return ZeppelinStructureViewBuilder(zeppelinPsiFile)
  }
}
