package org.jetbrains.hdfsplugin.highlight

import com.intellij.psi.PsiFile

/**
 * A highlighter whose results depend on remote paths: a file it checked is highlighted again later, when the paths
 * may have changed.
 */
interface PathDependentHighlighter {
  fun registerFileForUpdate(file: PsiFile)
}
