/*
 * Shows a loading overlay in the editor's main panel while the stub file is prepared. The
 * decorator is built once in init around the delegate's component; enterState swaps it into the
 * panel, sets the message and starts the animation, and exitState stops it without removing it.
 */
package com.jetbrains.bigdatatools.common.editor.state

import com.intellij.openapi.ui.LoadingDecorator
import com.jetbrains.bigdatatools.common.editor.BdiDecoratableEditor
import com.jetbrains.bigdatatools.common.table.editor.LoadingLightVirtualFile
import com.jetbrains.bigdatatools.common.util.MessagesBundle

import javax.swing.JPanel

class LoadingState(val editor: BdiDecoratableEditor,
                   private val stub: LoadingLightVirtualFile,
                   private val snapshot: Boolean = false) : EditorPanelState {
  private val loadingDecorator: LoadingDecorator

  init {
    // With no delegate yet, an empty panel stands in so the decorator can still be built.
    val delegateComponent = editor.delegate?.component ?: JPanel()
    loadingDecorator = LoadingDecorator(delegateComponent, editor, 0)

  }

  override fun tabTitle(): String {
    return stub.name
  }

  override fun isValid(): Boolean {
    return true
  }

  override fun enterState() {
    editor.mainPanel.removeAll()
    editor.mainPanel.add(loadingDecorator.component)
    loadingDecorator.setLoadingText(MessagesBundle.message("rfs.editor.loading.state.tab", stub.name))
    // The snapshot flag from the constructor is passed straight to the decorator.
    loadingDecorator.startLoading(snapshot)
  }

  override fun exitState() {
    loadingDecorator.stopLoading()
  }

}
