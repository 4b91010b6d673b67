/*
 * Extends drop support once per application at project startup. It wraps the drop handler of every
 * existing editor, puts the tabbed-container transfer handler on each splitter's current window,
 * and registers a listener that wraps main editors created later. Command-line, headless and
 * unit-test runs get nothing.
 */
package com.jetbrains.bigdatatools.common.rfs.draganddrop

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.EditorDropHandler
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import java.util.concurrent.atomic.AtomicBoolean

internal class RfsDragAndDropActivity : ProjectActivity{
  init {
    val app = ApplicationManager.getApplication()
    if (app.isCommandLine || app.isHeadlessEnvironment || app.isUnitTestMode)
      // Throwing here marks the activity as not applicable, so it is not run in those
      // environments.
      throw ExtensionNotApplicableException.create()
  }

  override suspend fun execute(project: Project) {
    // The shared flag lets only the first project to start do the setup; later projects return
    // here, since the listener is application-wide.
    if (ourStarted.getAndSet(true))
      return

    val fileManager = FileEditorManager.getInstance(project) as? FileEditorManagerImpl ?: return

    EditorFactory.getInstance().allEditors.forEach {
      updateEditorsDragAndDrop(it as? EditorImpl ?: return@forEach)
    }


    fileManager.allSplitters.forEach { fileEditorSplitters ->
      fileEditorSplitters.currentWindow?.let {
        // Only each splitter's current window is given the handler.
        it.tabbedPane.component.transferHandler = EditorTabbedContainerTransferHandler(it)
      }
    }

    // Passing the application as parent keeps the listener for as long as the application runs.
    EditorFactory.getInstance().addEditorFactoryListener(object : EditorFactoryListener {
      override fun editorCreated(event: EditorFactoryEvent) {
        val editor = event.editor as? EditorImpl ?: return
        if (editor.editorKind != EditorKind.MAIN_EDITOR) return

        // Wrapping is deferred to the event dispatch thread rather than done inside the creation
        // event.
        invokeLater {
          updateEditorsDragAndDrop(editor)
        }
      }
    }, ApplicationManager.getApplication())
  }

  // Wraps the editor's current drop handler, which is read via reflection
  fun updateEditorsDragAndDrop(it: EditorImpl) {
    // The getter is looked up on the runtime class, so this throws if that class does not declare
    // it.
    val declaredMethod = it::class.java.getDeclaredMethod("getDropHandler")
    declaredMethod.isAccessible = true
    (declaredMethod(it) as? EditorDropHandler)?.let { current ->
      it.dropHandler = EditorDropHandlerWrapper(current)
    }
  }

  companion object {
    private val ourStarted = AtomicBoolean(false)
  }
}
