/*
 * Fills an action popup menu with one ActionMenuItem per action, in list order. All items share a
 * single presentation factory and the caller's data context.
 */
package com.jetbrains.spark.submit.run.common.ui

import com.intellij.ide.ui.UISettings
import com.intellij.openapi.actionSystem.ActionPopupMenu
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.ActionMenuItem
import com.intellij.openapi.actionSystem.impl.MenuItemPresentationFactory
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry

object PopupMenuUtils {
  fun populate(popupMenu: ActionPopupMenu, actions: List<AnAction>, dataContext: DataContext) {
    // True only on a Mac system menu bar when the registry key is enabled; each item receives the
    // negated value.
    val fixMacScreenMenu = SystemInfo.isMacSystemMenu && Registry.`is`("actionSystem.mac.screenMenuNotUpdatedFix")
    val presentationFactory = MenuItemPresentationFactory()
    for (each in actions) {
      // The mnemonic flag is the inverse of the global disableMnemonics UI setting, and the
      // setting is read again for every item.
      popupMenu.component.add(ActionMenuItem(each, presentationFactory.getPresentation(each), "unknown", dataContext, !UISettings.getInstance().disableMnemonics, !fixMacScreenMenu, false, false))
    }
  }
}
