// Stand-in for the IDE host, written from this project's calls.
package com.intellij.lang

import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.psi.PsiFile
import com.intellij.stubhost.Host
import com.intellij.stubhost.ServiceContainer

/** The structure view of a file: from the factories registered in plugin.xml as lang.psiStructureViewFactory for its language. */
class LanguageStructureViewBuilder private constructor() {
  fun getStructureViewBuilder(file: PsiFile): StructureViewBuilder? =
    Host.plugin.extensions("com.intellij.lang.psiStructureViewFactory").filter { it["language"] == file.language?.id }
      .mapNotNull { it.className }
      .firstNotNullOfOrNull {
        (ServiceContainer.instantiate(Class.forName(it, true, javaClass.classLoader), null) as PsiStructureViewFactory).getStructureViewBuilder(file)
      }

  companion object {
    @JvmField
    val INSTANCE = LanguageStructureViewBuilder()

    @JvmStatic
    fun getInstance(): LanguageStructureViewBuilder = INSTANCE
  }
}
