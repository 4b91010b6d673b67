/*
 * Finds call sites for a Python change-signature refactoring when the function lives in a Zeppelin
 * notebook. It reuses the notebook find-usages handler over the function's primary and secondary
 * elements. It returns an empty array for non-Python change info or functions outside a notebook,
 * and keeps only code usages.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.zeppelin.notebook.parser.ZeppelinFileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.refactoring.changeSignature.ChangeInfo
import com.intellij.usageView.UsageInfo
import com.jetbrains.python.refactoring.changeSignature.PyChangeInfo
import com.jetbrains.python.refactoring.changeSignature.PyChangeSignatureUsageProcessor

class ZeppelinPythonChangeSignatureUsageProcessor : PyChangeSignatureUsageProcessor() {
  override fun findUsages(info: ChangeInfo?): Array<UsageInfo> {
    if (info !is PyChangeInfo) return UsageInfo.EMPTY_ARRAY
    val function = info.method

    // Only notebook-hosted functions are handled here, and ordinary Python files get no usages
    // from this processor.
    if (function.containingFile.viewProvider !is ZeppelinFileViewProvider) return UsageInfo.EMPTY_ARRAY

    val handler = ZeppelinPythonFindUsagesHandler(function)
    val usages = ArrayList<UsageInfo>()

    val elementsToProcess = ArrayList<PsiElement>()

    elementsToProcess.addAll(handler.primaryElements)
    elementsToProcess.addAll(handler.secondaryElements)
    for (e in elementsToProcess) {
      // The callback returns true so the search goes on through all usages, while null and
      // non-code (text or comment) matches are dropped.
      handler.processElementUsages(e, { usageInfo ->
        if (usageInfo != null && !usageInfo.isNonCodeUsage)
          usages.add(usageInfo)
        true
      }, handler.getFindUsagesOptions())
    }
    return usages.toTypedArray()
  }

}
