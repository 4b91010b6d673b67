// Stand-in for the IDE host, written from this project's calls.
package com.intellij.database.run.ui

import com.intellij.openapi.Disposable
import javax.swing.JComponent

interface CellViewer : Disposable {
  val component: JComponent

  fun getPreferedFocusComponent(): JComponent?

  fun update()

  fun update(editedValue: Any?)
}
