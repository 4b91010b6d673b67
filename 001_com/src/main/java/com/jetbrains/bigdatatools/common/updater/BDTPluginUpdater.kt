/*
 * Plugs the plugin's id, the "bdt.lastUpdateCheck" key, the "BDT Updates" notification group and
 * an icon into the platform's standalone update checker.
 */
package com.jetbrains.bigdatatools.common.updater

import com.intellij.ide.plugins.StandalonePluginUpdateChecker
import com.intellij.notification.NotificationGroupManager
import icons.BigdatatoolsCommonIcons

class BDTPluginUpdater : StandalonePluginUpdateChecker(BDTPluginUtil.BDT_PLUGIN_ID,
                                                       "bdt.lastUpdateCheck",
                                                       NotificationGroupManager.getInstance().getNotificationGroup("BDT Updates"),
                                                       BigdatatoolsCommonIcons.BigData) {
  /**
   * Read from the cached descriptor of the installed plugin, giving the checker its baseline.
   */
  override val currentVersion: String
    get() = BDTPluginUtil.getPluginVersion()
}
