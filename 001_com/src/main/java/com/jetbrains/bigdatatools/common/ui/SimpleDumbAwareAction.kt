/*
 * Wraps a Consumer as a dumb-aware action, so it can run while indices are being built, and hands
 * each performed event straight to that consumer. The shorter constructors pass null for the
 * description, and the shortest also passes null for the icon.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.NlsActions
import java.util.function.Consumer
import javax.swing.Icon

/**
 * Simple DumbAware AnAction
 */
class SimpleDumbAwareAction(@NlsActions.ActionText text: String?,
                            @NlsActions.ActionDescription description: String?,
                            icon: Icon?,
                            private val actionPerformed: Consumer<in AnActionEvent>) : DumbAwareAction(text, description, icon) {
  constructor(@NlsActions.ActionText text: String,
              icon: Icon,
              actionPerformed: Consumer<in AnActionEvent>) : this(text, null, icon, actionPerformed)

  constructor(@NlsActions.ActionText text: String,
              actionPerformed: Consumer<in AnActionEvent>) : this(text, null, null, actionPerformed)

  override fun actionPerformed(e: AnActionEvent) {
    actionPerformed.accept(e)
  }
}
