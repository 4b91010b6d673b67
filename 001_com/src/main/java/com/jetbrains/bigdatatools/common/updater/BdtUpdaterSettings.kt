/*
 * Holds the state that decides whether news and notes were already shown, as an application
 * service saved to BdtUpdaterSettings.xml. The platform serializes the object itself through
 * getState and copies loaded values back through loadState. Each getter falls back to the
 * PropertiesComponent value under its key whenever the field is still null.
 */
package com.jetbrains.bigdatatools.common.updater

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "BdtUpdaterSettings", storages = [Storage("BdtUpdaterSettings.xml")])
class BdtUpdaterSettings : PersistentStateComponent<BdtUpdaterSettings> {
  companion object {
    fun getInstance(): BdtUpdaterSettings = service()

    private const val NEWS_SUBSCRIPTION_SHOWN_KEY = "bdt.news.subscription.shown"
    private const val LAST_SHOWN_WHATS_NEW_VERSION_KEY = "bdt.whatsNew.lastShownVersion"
    private const val LAST_SHOWN_TOOLWINDOW_VERSION_KEY = "bdt.toolwindow.lastShownVersion"
  }

  /**
   * getBoolean gives false for an absent key, so this getter never returns null despite its type.
   */
  var newSubscriptionShown: Boolean? = null
    get() = field ?: PropertiesComponent.getInstance().getBoolean(NEWS_SUBSCRIPTION_SHOWN_KEY)

  var lastShownWhatsNewVersion: String? = null
    get() = field ?: PropertiesComponent.getInstance().getValue(LAST_SHOWN_WHATS_NEW_VERSION_KEY)

  var lastShownToolwindowVersion: String? = null
    get() = field ?: PropertiesComponent.getInstance().getValue(LAST_SHOWN_TOOLWINDOW_VERSION_KEY)

  override fun getState(): BdtUpdaterSettings {
    return this
  }

  override fun loadState(state: BdtUpdaterSettings) {
    XmlSerializerUtil.copyBean(state, this)
  }
}
