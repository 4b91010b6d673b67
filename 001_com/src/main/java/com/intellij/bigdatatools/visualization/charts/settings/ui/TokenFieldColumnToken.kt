/*
 * A Swing token that shows a column name, an optional modifier suffix and a dropdown button
 * listing the modifiers allowed for the current modifier type. Setting type calls updateModifier.
 * For None it removes the button and clears the modifier. For Aggregation or Grouping it refills
 * one shared action group from the matching companion array and replaces a modifier that the new
 * list lacks. Picking a menu entry sets modifier and then calls onChange, and columnSettings reads
 * back the column id with the current modifier.
 */
package com.intellij.bigdatatools.visualization.charts.settings.ui

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifier
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnSettings
import com.intellij.bigdatatools.visualization.charts.utils.ChartMessagesBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.MenuItemPresentationFactory
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBInsets
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.Point
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JLabel
import javax.swing.JPanel

class TokenFieldColumnToken(type: ColumnModifierType, private val value: ColumnSettings) : TokenFieldToken() {
  /**
   * Invoked only after the user picks an entry from the menu, not when modifier or type is
   * assigned in code.
   */
  var onChange: ((TokenFieldColumnToken) -> Unit)? = null

  private val modifierLabel = JLabel()

  /**
   * The initial value skips the setter, so init fills the label through updateModifier. Later
   * changes skip equal values and otherwise rewrite the suffix, which is empty for None.
   */
  var modifier: ColumnModifier = value.modifier
    set(value) {
      if (field == value)
        return
      field = value

      modifierLabel.text = if (field == ColumnModifier.None) "" else " (${field.title})"
    }

  /**
   * A changed type rebuilds the menu through updateModifier, which may also replace the current
   * modifier.
   */
  var type: ColumnModifierType = type
    set(value) {
      if (field == value)
        return

      field = value

      updateModifier()
    }


  private val panel = JPanel()

  /**
   * Created on the first non-None type and dropped when type becomes None; modifierActionButton is
   * its button inside panel.
   */
  private var modifierGroup: DefaultActionGroup? = null
  private var modifierActionButton: ActionButton? = null

  init {
    border = IdeBorderFactory.createEmptyBorder(JBInsets(2, 5, 2, 5))

    panel.layout = BoxLayout(panel, BoxLayout.X_AXIS)
    panel.border = BorderFactory.createEmptyBorder()
    panel.isOpaque = false
    panel.add(JLabel(value.columnId.name))
    panel.add(modifierLabel)

    add(panel, BorderLayout.CENTER)

    // Property initializers bypass the setters, so this call builds the menu and label for the
    // constructor's type.
    updateModifier()
  }

  private fun updateModifier() {
    if (type == ColumnModifierType.None) {
      modifierActionButton?.let { panel.remove(it) }
      modifierActionButton = null
      modifierGroup = null

      modifier = ColumnModifier.None
      modifierLabel.text = ""
      return
    }

    // None returned above, so any other non-Aggregation type uses the grouping list.
    val modifiers = if (type == ColumnModifierType.Aggregation) aggregation else grouping
    val modifierGroup = modifierGroup

    // An existing group is emptied and reused, so the button keeps its place and only its entries
    // change.
    val modifierGroupVal = if (modifierGroup == null) {
      val newModifierGroup = DefaultActionGroup("", true).apply {
        templatePresentation.icon = AllIcons.Actions.FindAndShowNextMatches
        templatePresentation.putClientProperty(ActionButton.HIDE_DROPDOWN_ICON, true)
      }
      this.modifierGroup = newModifierGroup

      @Suppress("UnstableApiUsage")
      val actionButton = object : ActionButton(newModifierGroup, null, "TokenFieldColumnToken", Dimension(0, 0)) {
        init {
          setLook(TokenActionButtonLook.TOKEN_LOOK)
        }

        // Shows the modifier menu just below the token
        override fun createAndShowActionGroupPopup(actionGroup: ActionGroup, event: AnActionEvent): JBPopup {
          val popup: PopupFactoryImpl.ActionGroupPopup = PopupFactoryImpl.ActionGroupPopup(null, actionGroup, event.dataContext, false,
                                                                          false, true, false,
                                                                          null, -1,
                                                                          null, ActionPlaces.getActionGroupPopupPlace(event.place), MenuItemPresentationFactory(), false).apply {
            setShowSubmenuOnHover(true)
          }

          // Anchors the popup 2 scaled pixels right of the token's left edge and 4 below its
          // bottom edge, in the token's coordinates.
          popup.show(RelativePoint(this@TokenFieldColumnToken, Point(JBUIScale.scale(2), this@TokenFieldColumnToken.height + JBUIScale.scale(4))))
          return popup
        }
      }
      this.modifierActionButton = actionButton
      panel.add(actionButton)
      newModifierGroup
    }
    else {
      modifierGroup.removeAll()
      modifierGroup
    }

    // For example, switching from Aggregation with Sum to Grouping leaves Sum outside grouping, so
    // modifier falls back to the first entry, None. None itself is always kept.
    if (modifier != ColumnModifier.None && modifier !in modifiers) {
      modifier = modifiers.firstOrNull() ?: ColumnModifier.None
    }

    // Entries follow array order, and None gets a localized title from the bundle instead of its
    // own title.
    modifiers.forEach { columnModifier ->
      modifierGroupVal.add(object : DumbAwareAction(
        if (columnModifier == ColumnModifier.None) ChartMessagesBundle.message("columnModifier.none") else columnModifier.title, null, null) {
        override fun actionPerformed(e: AnActionEvent) {
          modifier = columnModifier
          onChange?.invoke(this@TokenFieldColumnToken)
        }
      })
    }

    // Set after the fallback so the label shows the final modifier; a single space stands in when
    // none is chosen.
    modifierLabel.text = if (modifier == ColumnModifier.None) " " else " (${modifier.title}) "
  }

  /**
   * Built on every read, so it reflects the current modifier while keeping the column id from the
   * constructor settings.
   */
  val columnSettings: ColumnSettings get() = ColumnSettings(value.columnId, modifier)

  companion object {
    // Choices per type; both lists begin with None, so the fallback in updateModifier lands on
    // None.
    val grouping = arrayOf(ColumnModifier.None, ColumnModifier.Group, ColumnModifier.GroupAndSort)
    val aggregation = arrayOf(ColumnModifier.None, ColumnModifier.Min, ColumnModifier.Max, ColumnModifier.Mean, ColumnModifier.Median,
                              ColumnModifier.Std, ColumnModifier.Var,
                              ColumnModifier.Mad, ColumnModifier.First, ColumnModifier.Last,
                              ColumnModifier.Sum, ColumnModifier.Prod, ColumnModifier.Count)
  }

}
