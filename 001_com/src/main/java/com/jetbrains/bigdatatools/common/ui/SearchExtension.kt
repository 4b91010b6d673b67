/*
 * Adds a search icon to extendable text fields, drawn before the text with a 10-pixel scaled gap.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.icons.AllIcons
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.scale.JBUIScale
import javax.swing.Icon

class SearchExtension : ExtendableTextComponent.Extension {
  override fun getIcon(hovered: Boolean): Icon = AllIcons.Actions.Search

  override fun isIconBeforeText(): Boolean = true

  override fun getIconGap() = JBUIScale.scale(10)
}
