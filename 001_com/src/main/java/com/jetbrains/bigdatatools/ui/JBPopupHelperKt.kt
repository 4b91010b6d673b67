/*
 * Sets whether a popup closes on an outside click by writing a private field through reflection.
 */
@file:JvmName("JBPopupHelperKt")

package com.jetbrains.bigdatatools.ui

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.ui.popup.AbstractPopup

fun JBPopup.setCancelOnClickOutside(value: Boolean) {
  if (this is AbstractPopup) {
    try {
      // Popups of other types, a missing field, or any reflection failure leave the popup
      // unchanged, silently.
      val field = AbstractPopup::class.java.declaredFields.firstOrNull { it.name == "myCancelOnClickOutside" }
      if (field != null) {
        field.isAccessible = true
        field.set(this, value)
      }
    }
    catch (ignored: Throwable) {
    }
  }
}
