/*
 * Re-runs any ComponentValidator attached to the component; does nothing when none is attached.
 */
package com.jetbrains.bigdatatools

import com.intellij.openapi.ui.ComponentValidator
import javax.swing.JComponent

fun JComponent.revalidateComponent() {
  ComponentValidator.getInstance(this).ifPresent { it.revalidate() }
}
