/*
 * Accepts a literal's text as a remote path string only when, after trimming leading whitespace,
 * the driver finds a matching prefix in it.
 */
package com.jetbrains.bigdatatools.common.rfs.codeanalysis

import com.intellij.psi.PsiElement
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.matchingPrefix

abstract class LiteralRfsStringProvider : RfsStringProvider {
  abstract fun textFromLiteral(literal: PsiElement): String?
  override fun getRfsString(element: PsiElement, driver: Driver): String? {
    // A null text from textFromLiteral ends the lookup with null.
    val literalText = textFromLiteral(element)?.trimStart() ?: return null
    return if (driver.matchingPrefix(literalText) != null) literalText else null
  }
}
