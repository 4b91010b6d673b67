/*
 * Adds rows to a Kotlin UI DSL panel, either for a labeled wrapped component or for a bare one.
 * Full rows stretch the component and let its column resize, while short rows leave it at its
 * preferred size.
 */
package com.jetbrains.bigdatatools.common.ui

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.common.settings.fields.WrappedNamedComponent
import javax.swing.JComponent

fun Panel.row(component: WrappedNamedComponent<*>): Row = row(component.labelComponent) {
  cell(component.component).align(AlignX.FILL).resizableColumn()
}.also { it.visible(component.isVisible) }

fun Panel.nameRow(component: WrappedNamedComponent<*>): Row = row(component)

fun Panel.shortRow(component: WrappedNamedComponent<*>): Row = row(component.labelComponent) {
  cell(component.component)
}

fun Panel.wideRow(component: JComponent): Row = row {
  cell(component).align(AlignX.FILL).resizableColumn()
}

fun Panel.block(component: JComponent): Row = wideRow(component)
