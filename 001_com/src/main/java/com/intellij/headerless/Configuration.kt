package com.intellij.headerless

import com.intellij.ide.util.PropertiesComponent

/** Whether the IDE's windows show without their title bar; kept in the IDE's properties. */
object Configuration {
  private const val HEADERLESS_KEY = "bdt.headerless"

  var headerless: Boolean
    get() = PropertiesComponent.getInstance().getBoolean(HEADERLESS_KEY)
    set(value) = PropertiesComponent.getInstance().setValue(HEADERLESS_KEY, value)
}
