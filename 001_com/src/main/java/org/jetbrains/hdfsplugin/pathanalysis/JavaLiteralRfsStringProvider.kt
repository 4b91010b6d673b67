/*
 * Supplies the text of Java string literal tokens, without their quotes, for path analysis of Java
 * files; any other element gives null.
 */
package org.jetbrains.hdfsplugin.pathanalysis

import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.JavaTokenType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.bigdatatools.common.rfs.codeanalysis.LiteralRfsStringProvider

class JavaLiteralRfsStringProvider : LiteralRfsStringProvider() {

  override fun textFromLiteral(literal: PsiElement): String? {
    return when {
      literal.node.elementType == JavaTokenType.STRING_LITERAL -> {
        val text = literal.text
        // One quote is stripped from each end only when both are present, so "/tmp/a" becomes
        // /tmp/a; escape sequences stay as written.
        text.removeSurrounding("\"")
      }
      else -> null
    }
  }

  override fun canProcess(file: PsiFile): Boolean = file.language == JavaLanguage.INSTANCE
}
