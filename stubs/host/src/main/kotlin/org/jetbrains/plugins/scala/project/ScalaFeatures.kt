// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.project

import com.intellij.psi.PsiElement

/** The Scala version and options text is parsed with; the host's factory builds only string literals, the same in all. */
class ScalaFeatures private constructor() {
  companion object {
    private val DEFAULT = ScalaFeatures()

    @JvmStatic
    fun forPsiOrDefault(element: PsiElement): ScalaFeatures = DEFAULT
  }
}
