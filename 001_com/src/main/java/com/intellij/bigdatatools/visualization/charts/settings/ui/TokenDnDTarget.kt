/*
 * Accepts ColumnDragData drops onto a TokenFieldColumn. The IDE calls update while a drag hovers,
 * to mark whether a drop is allowed. drop repeats the same checks, gives the first column in an
 * empty grouping or aggregation field a default modifier, then adds the column and refreshes the
 * field.
 */
package com.intellij.bigdatatools.visualization.charts.settings.ui

import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifier
import com.intellij.bigdatatools.visualization.charts.settings.data.ColumnModifierType
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDTarget
import javax.swing.JComponent

internal class TokenDnDTarget(private val tokenField: TokenFieldColumn) : DnDTarget {
    companion object {
        private const val TARGET_KEY = "DnD Target"

        /**
         * Returns null when the component has no property under this key or the property is not a
         * DnDTarget.
         */
        fun getDnDTarget(component: JComponent): DnDTarget? {
            return component.getClientProperty(TARGET_KEY) as? DnDTarget
        }
    }

    override fun drop(event: DnDEvent) {
        // acceptDrops is checked before the payload, so a disabled field rejects every drop.
        if (!tokenField.acceptDrops) {
            event.isDropPossible = false
            return
        }

        val data = event.attachedObject as? ColumnDragData
        if (data == null) {
            event.isDropPossible = false
            return
        }

        event.isDropPossible = true
        // Defaults apply only when the field is still empty. For example, the first column dropped
        // on an empty Grouping field becomes GroupAndSort, and later drops keep their own
        // modifier. Other field types never change it.
        if (tokenField.type == ColumnModifierType.Grouping && tokenField.columnSettings.isEmpty()) {
            data.data.modifier = ColumnModifier.GroupAndSort
        }
        else if (tokenField.type == ColumnModifierType.Aggregation && tokenField.columnSettings.isEmpty()) {
            data.data.modifier = ColumnModifier.Sum
        }

        tokenField.addColumn(data.data, false)
        // The field is revalidated and then repainted so the new token is laid out before it is
        // drawn.
        tokenField.revalidate()
        tokenField.repaint()
    }

    override fun update(event: DnDEvent): Boolean {
        if (!tokenField.acceptDrops) {
            event.isDropPossible = false
            return false
        }

        // Only the payload type is checked here. The modifier defaults are applied later, in drop.
        val isValid = event.attachedObject is ColumnDragData
        event.isDropPossible = isValid
        return isValid
    }
}
