/*
 * Lets any Swing component sit inside an action toolbar, as the collapsible panel does with its
 * title label.
 */
package com.jetbrains.bigdatatools.ui

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.DumbAwareAction
import javax.swing.JComponent

open class CustomComponentActionImpl(private val component: JComponent) : DumbAwareAction(), CustomComponentAction {
  /**
   * The same instance is returned on every call, and a Swing component has only one parent.
   */
  override fun createCustomComponent(presentation: Presentation, place: String): JComponent = component

  /**
   * Does nothing; the action exists only to host the component.
   */
  override fun actionPerformed(e: AnActionEvent) {}
}
