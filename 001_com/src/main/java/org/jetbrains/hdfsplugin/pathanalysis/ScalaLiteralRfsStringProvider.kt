/*
 * Turns a Scala PSI element into a path string. It first tries constant folding through
 * ScalaPathConstantFolder and falls back to the raw literal text. Interpolated strings are folded
 * from their prefix reference child, a bare interpolation prefix is not folded, and any other
 * element is folded directly.
 */
package org.jetbrains.hdfsplugin.pathanalysis

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.bigdatatools.common.rfs.codeanalysis.RfsStringProvider
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import org.jetbrains.hdfsplugin.highlight.condition.HdfsPath
import org.jetbrains.hdfsplugin.pathanalysis.util.ScalaPathConstantFolder
import org.jetbrains.plugins.scala.ScalaLanguage
import org.jetbrains.plugins.scala.lang.parser.ScalaElementType
import org.jetbrains.plugins.scala.lang.psi.api.base.ScInterpolatedStringLiteral
import org.jetbrains.plugins.scala.lang.psi.api.base.ScLiteral
import org.jetbrains.plugins.scala.lang.psi.impl.expr.ScInterpolatedExpressionPrefix

class ScalaLiteralRfsStringProvider : RfsStringProvider {
  override fun canProcess(file: PsiFile): Boolean = file.language == ScalaLanguage.INSTANCE

  override fun getRfsString(element: PsiElement, driver: Driver): String? {
    val fromConstantFolder: HdfsPath? = when (element) {
      is ScInterpolatedStringLiteral -> {
        val interpPrefixElement = element.findFirstChildByType(
          ScalaElementType.INTERPOLATED_PREFIX_LITERAL_REFERENCE())
        // findFirstChildByType returns a Scala Option; when no prefix child exists, the folder is
        // skipped and the result is null.
        if (interpPrefixElement.isDefined) ScalaPathConstantFolder.getPath(interpPrefixElement.get()) else null
      }
      is ScInterpolatedExpressionPrefix -> null
      else -> ScalaPathConstantFolder.getPath(element)
    }
    return when {
      // The folded header is used only when the whole path is constant and the header has
      // non-whitespace text; otherwise the literal fallback below applies.
      fromConstantFolder != null && fromConstantFolder.isConstantPath && !fromConstantFolder.constHeader.isBlank() -> {
        fromConstantFolder.constHeader
      }
      // For "/user/x" this gives /user/x; text that does not both start and end with a quote is
      // returned unchanged.
      element is ScLiteral -> element.text.removeSurrounding("\"")
      else -> null
    }
  }
}
