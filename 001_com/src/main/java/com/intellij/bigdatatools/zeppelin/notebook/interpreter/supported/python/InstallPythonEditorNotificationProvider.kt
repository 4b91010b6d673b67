/*
 * Shows a warning above a Zeppelin note editor when the note uses a Python-family sub-interpreter
 * but its Zeppelin module has no Python SDK. The returned function checks the editor type, the
 * module's SDK state and the used interpreters, and builds a panel only if all three checks pass.
 * The panel offers a configuration dialog and quick Python 2 or 3 setup, and the resolver's
 * callback refreshes the banner and re-runs highlighting.
 */
package com.intellij.bigdatatools.zeppelin.notebook.interpreter.supported.python

import com.intellij.bigdatatools.notebooks.core.impl.controllers.NoteUsedInterpreterCollector
import com.intellij.bigdatatools.zeppelin.dependency.module.ZeppelinModuleUtils
import com.intellij.bigdatatools.zeppelin.editor.ZeppelinEditor
import com.intellij.bigdatatools.zeppelin.file.originalFile
import com.intellij.bigdatatools.zeppelin.utils.ZepMessagesBundle.message
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import java.util.function.Function
import javax.swing.JComponent

class InstallPythonEditorNotificationProvider : EditorNotificationProvider {
  companion object {
    /**
     * These are exact, case-sensitive sub-interpreter names that make a note need a Python SDK.
     */
    val supportedSubInterpreters = setOf("python", "ipython", "pyspark", "pyflink", "ipyflink")
  }

  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?> {
    return Function { createNotificationPanel(file, it, project) }
  }

  private fun createNotificationPanel(file: VirtualFile, fileEditor: FileEditor, project: Project): EditorNotificationPanel? {
    // Only Zeppelin note editors can get the banner.
    val noteEditor = fileEditor as? ZeppelinEditor ?: return null

    // The module is kept only when its facet has no SDK; a module without a Python facet also
    // passes, because the null-safe chain yields null.
    val module = ZeppelinModuleUtils.getContainingZeppelinModule(noteEditor.file, project)?.takeIf {
      ZeppelinPythonDependencyResolver.findFacet(it)?.configuration?.sdk == null
    }
                 ?: return null

    // If there is no collector for this editor, the note counts as using no Python, so no banner
    // is shown.
    val needsPython = NoteUsedInterpreterCollector.getInstance(noteEditor)?.usedSubInterpreters?.any {
      it in supportedSubInterpreters
    } ?: false

    if (!needsPython) return null

    return createPanel(module, file)
  }

  private fun createPanel(module: Module, file: VirtualFile): EditorNotificationPanel {
    val panel = EditorNotificationPanel(EditorNotificationPanel.Status.Warning)
    val project = module.project


    // The callback given to the resolver re-evaluates this provider's banners and restarts
    // analysis for the first open editor whose original file is this note, so that highlighting is
    // recomputed.
    val resolver = ZeppelinPythonDependenciesService.getResolver(module) {
      EditorNotifications.getInstance(project).updateNotifications(this@InstallPythonEditorNotificationProvider)
      val editorToRestart = FileEditorManager.getInstance(project).allEditors.firstOrNull {
        it.file.originalFile == file
      }
      if (editorToRestart != null) {
        val psiFile = PsiManager.getInstance(project).findFile(editorToRestart.file)
        if (psiFile != null) {
          DaemonCodeAnalyzer.getInstance(project).restart(psiFile)
        }
      }
    }

    panel.text = message("zeppelin.no.python.sdk.warning")

    panel.createActionLabel(message("zeppelin.offer.configure.python")) {
      ZeppelinAddPythonInterpreterDialog(module, resolver).show()
    }

    // Each quick-create action appears only if the resolver reports that Python version as
    // available.
    if (resolver.isPython2Available()) {
      panel.createActionLabel(message("zeppelin.quick.create.python2")) {
        resolver.addPython2Support()
      }
    }

    if (resolver.isPython3Available()) {
      panel.createActionLabel(message("zeppelin.quick.create.python3")) {
        resolver.addPython3Support()
      }
    }

    return panel
  }
}
