// Stand-in for the IDE host (the Scala plug-in's PSI), written from this project's calls.
package org.jetbrains.plugins.scala.lang.psi.impl.base

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.stubhost.TextElement
import org.jetbrains.plugins.scala.lang.psi.api.base.ScInterpolatedStringLiteral

/** An interpolated string: the prefix, the runs of text and the injections, as its children; it has no constant value. */
open class ScInterpolatedStringLiteralImpl(project: Project?, children: List<PsiElement>)
  : TextElement(project, null, null, children), ScInterpolatedStringLiteral {
  override fun getValue(): Any? = null
}
