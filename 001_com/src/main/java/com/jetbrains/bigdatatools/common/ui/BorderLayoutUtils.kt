/*
 * Extension helpers that read and replace the components in a BorderLayout panel's regions, plus a
 * one-shot hook for the first time a component appears on screen. Every replace removes whatever
 * occupies the region, adds the new component if one is given, and then revalidates and repaints
 * so the change shows at once.
 */
package com.jetbrains.bigdatatools.common.ui

import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener
import javax.swing.JComponent

/**
 * Returns null when the panel does not use BorderLayout or when the region is empty.
 */
private fun JComponent.borderComponent(constraint: String): Component? = (layout as? BorderLayout)?.getLayoutComponent(constraint)

private fun JComponent.replaceBorderComponent(constraint: String, component: Component?) {
  // Removal must come first. Adding to an occupied region would otherwise leave the old component
  // in the container, merely no longer laid out.
  borderComponent(constraint)?.let { remove(it) }
  if (component != null) add(component, constraint)
  revalidate()
  repaint()
}

fun JComponent.getCenterComponent(): Component? = borderComponent(BorderLayout.CENTER)

fun JComponent.setCenterComponent(component: Component) = replaceBorderComponent(BorderLayout.CENTER, component)

fun JComponent.getNorthComponent(): Component? = borderComponent(BorderLayout.NORTH)

fun JComponent.setNorthComponent(component: Component) = replaceBorderComponent(BorderLayout.NORTH, component)

fun JComponent.removeNorthComponent() = replaceBorderComponent(BorderLayout.NORTH, null)

fun JComponent.setSouthComponent(component: Component) = replaceBorderComponent(BorderLayout.SOUTH, component)

fun JComponent.removeSouthComponent() = replaceBorderComponent(BorderLayout.SOUTH, null)

fun JComponent.removeLineStartComponent() = replaceBorderComponent(BorderLayout.LINE_START, null)

/**
 * Runs the action once, the first time the component is shown on screen.
 */
fun JComponent.onFirstShow(action: () -> Unit) {
  // When the component is already showing, no showing change will ever arrive, so the action runs
  // immediately.
  if (isShowing) {
    action()
    return
  }
  addHierarchyListener(object : HierarchyListener {
    override fun hierarchyChanged(e: HierarchyEvent) {
      // SHOWING_CHANGED fires both when the component is shown and when it is hidden, so isShowing
      // is checked as well. The listener removes itself before running the action, which makes the
      // action run once.
      if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L && isShowing) {
        removeHierarchyListener(this)
        action()
      }
    }
  })
}
