/*
 * Registers itself as a highlighting pass factory and creates a cache-warming
 * RfsCacheHighlightingPass for every file and editor the platform passes in.
 */
package com.jetbrains.bigdatatools.common.rfs.codeanalysis

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class RfsCacheHighlightingPassFactory : TextEditorHighlightingPassFactory, TextEditorHighlightingPassFactoryRegistrar {
  override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass? {
    val project = file.project
    val document = editor.document
    // No filtering happens here, so the pass runs for any file; the pass itself asks each string
    // provider whether it can process the file.
    return RfsCacheHighlightingPass(file, project, document)
  }

  override fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project) {
    // Null run-after lists, no intentions pass after it, and -1 so no pass id is forced.
    registrar.registerTextEditorHighlightingPass(this, null, null, false, -1)
  }
}
