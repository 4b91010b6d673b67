/*
 * Holds chart column tokens in a token field and reports when they are added, removed or edited to
 * registered listeners. addColumn builds each TokenFieldColumnToken and routes its edits to
 * tokenChanged. It registers the token as a drag source, and also as a drop target when
 * acceptDrops is on, then adds it and calls onAdd. The type and acceptDrops setters push their new
 * value onto tokens already present. With singleToken set, addColumn first removes the existing
 * tokens, so the new one replaces them.
 */
package com.intellij.bigdatatools.visualization.charts.settings.ui

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifier
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.ide.dnd.DnDManager
import com.intellij.openapi.editor.impl.FontInfo
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.util.ui.UIUtil
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.geom.Rectangle2D

class TokenFieldColumn() : TokenField() {

  private val listeners = mutableListOf<TokenFieldColumnListener>()
  var acceptsRemove: Boolean = true
  /**
   * Toggling walks the existing tokens to register or unregister their drop targets; addColumn
   * applies the current value to tokens added later.
   */
  var acceptDrops: Boolean = false
    set(value) {
      if (field == value) return
      field = value

      components.filterIsInstance<TokenFieldToken>().forEach { tokenField ->
        if (acceptDrops) {
          DnDManager.getInstance().registerTarget(TokenDnDTarget(this), tokenField)
        }
        else {
          TokenDnDTarget.getDnDTarget(tokenField)?.let {
            DnDManager.getInstance().unregisterTarget(it, tokenField)
          }
        }
      }
    }
  var type: ColumnModifierType = ColumnModifierType.None
    set(value) {
      if (field == value) return
      field = value
      components.filterIsInstance<TokenFieldColumnToken>().forEach { it.type = value }
    }
  var singleToken = false
  /**
   * Set while addColumn clears tokens in single-token mode, so tokenChanged sends no onChange
   * events then; onRemove still fires.
   */
  private var stopEventPropagation = false
  init {
    val borders = border.getBorderInsets(this)
    // The height floor is DEFAULT_HEIGHT plus the top and bottom border insets, so an empty field
    // does not collapse.
    minimumSize = Dimension(minimumSize.width, DEFAULT_HEIGHT + borders.bottom + borders.top)

    // The field itself is always a drop target; acceptDrops only governs the tokens.
    DnDManager.getInstance().registerTarget(TokenDnDTarget(this), this)
  }

  fun addListener(listener: TokenFieldColumnListener) = listeners.add(listener)

  fun removeListener(listener: TokenFieldColumnListener) = listeners.remove(listener)

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)

    // With no children, the placeholder is drawn centred, with the baseline at (height + ascent -
    // descent) / 2: height 30, ascent 12 and descent 4 give 19.
    if (componentCount == 0) {
      val g2d = g.create() as Graphics2D
      try {
        g2d.color = UIUtil.getLabelDisabledForeground()
        g2d.font = UIUtil.getLabelFont()
        val s = ChartMessagesBundle.message("tokenField.empty")
        val fontMetrics = FontInfo.getFontMetrics(g.font, g2d.fontRenderContext)
        val bounds: Rectangle2D = g2d.font.createGlyphVector(g2d.fontRenderContext, s).visualBounds
        g2d.drawString(s, ((width - bounds.width) / 2).toInt(), (height + fontMetrics.ascent - fontMetrics.descent) / 2)
      }
      finally {
        g2d.dispose()
      }
    }
  }

  fun firstColumnSetting() = (components.asSequence().firstOrNull { it is TokenFieldColumnToken } as? TokenFieldColumnToken)?.columnSettings

  val columnSettings get() = components.filterIsInstance<TokenFieldColumnToken>().map { it.columnSettings }

  private fun tokenChanged(token: TokenFieldColumnToken) {
    if(stopEventPropagation) return
    listeners.forEach { it.onChange(this, token) }
    revalidate()
  }

  /**
   * onRemove fires for tokens even during the single-token replacement in addColumn.
   */
  override fun remove(comp: Component?) {
    super.remove(comp)
    if (comp is TokenFieldToken) {
      listeners.forEach { it.onRemove(this, comp) }
    }
    revalidate()
  }

  fun revalidateComponent() {
    ComponentValidator.getInstance(this).ifPresent { it.revalidate() }
  }

  fun setAllTokensModifierForced(modifier: ColumnModifier) {
    components.asSequence().filterIsInstance<TokenFieldColumnToken>().forEach { it.modifier = modifier }
  }

  /**
   * Only clears modifiers or fills tokens that have none: a non-None value leaves tokens that
   * already carry a modifier unchanged, unlike the forced variant.
   */
  fun setAllTokensModifier(modifier: ColumnModifier) {
    components.asSequence().filterIsInstance<TokenFieldColumnToken>().forEach {
      if (modifier == ColumnModifier.None || it.modifier == ColumnModifier.None) {
        it.modifier = modifier
      }
    }
  }

  fun addColumn(columnSettings: ColumnSettings, saveSettingsModifier: Boolean = true) {
    var oldModifier: ColumnModifier? = null
    if (singleToken) {
      // In single-token mode the existing token is replaced, keeping its modifier
      stopEventPropagation = true
      oldModifier = components.asSequence().filterIsInstance<TokenFieldColumnToken>().firstOrNull()?.modifier

      // filterIsInstance returns a separate list, so calling remove while looping does not disturb
      // the iteration.
      for (token in components.filterIsInstance<TokenFieldToken>()) {
        remove(token)
      }
      stopEventPropagation = false
      repaint()
    }

    // The settings' modifier is kept only if no replaced token supplied one and it fits the field
    // type: a grouping modifier added to an Aggregation field is not applied.
    if (columnSettings.modifier != ColumnModifier.None && saveSettingsModifier && oldModifier == null) {
      if (columnSettings.modifier.isAggregating() && type == ColumnModifierType.Aggregation ||
          columnSettings.modifier.isGrouping() && type == ColumnModifierType.Grouping) {
        oldModifier = columnSettings.modifier
      }
    }

    val tokenField = TokenFieldColumnToken(type, columnSettings)
    if (oldModifier != null) tokenField.modifier = oldModifier

    // The token's edits reach listeners as onChange unless stopEventPropagation is set.
    tokenField.onChange = this::tokenChanged
    DnDManager.getInstance().registerSource(TokenDnDSource { ColumnDragData(tokenField, tokenField.columnSettings) }, tokenField)
    tokenField.closeable = acceptsRemove
    if (acceptDrops) {
      DnDManager.getInstance().registerTarget(TokenDnDTarget(this), tokenField)
    }
    add(tokenField)

    listeners.forEach { it.onAdd(this, tokenField) }
    ComponentValidator.getInstance(this).ifPresent { it.revalidate() }
  }
}
