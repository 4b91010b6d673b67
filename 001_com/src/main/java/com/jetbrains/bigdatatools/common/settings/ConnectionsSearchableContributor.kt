/*
 * Feeds the settings search with keywords from each registered connection settings provider, so
 * matches point at the connections settings page. Each pair is registered with stemming off, so
 * the text is indexed as given.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.ide.ui.search.SearchableOptionContributor
import com.intellij.ide.ui.search.SearchableOptionProcessor
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class ConnectionsSearchableContributor : SearchableOptionContributor() {
  override fun processOptions(processor: SearchableOptionProcessor) {
    ConnectionSettingProviderEP.all.forEach { provider ->
      provider.retrieveSearchKeywords().forEach { (text, hit) ->
        processor.addOptions(
          text,
          null,
          hit,
          "bigdataide_conn_settings",
          MessagesBundle.message("connections.settings.display.name"),
          false
        )
      }
    }
  }
}
