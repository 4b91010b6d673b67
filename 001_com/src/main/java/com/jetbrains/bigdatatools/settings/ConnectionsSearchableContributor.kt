/*
 * Feeds the IDE settings search with keywords from every registered connection setting provider,
 * so a search hit leads to the connections page.
 */
package com.jetbrains.bigdatatools.settings

import com.intellij.ide.ui.search.SearchableOptionContributor
import com.intellij.ide.ui.search.SearchableOptionProcessor
import com.jetbrains.bigdatatools.settings.connections.ConnectionSettingProviderEP

class ConnectionsSearchableContributor : SearchableOptionContributor() {
  override fun processOptions(processor: SearchableOptionProcessor) {
    ConnectionSettingProviderEP.all.forEach { provider ->
      provider.retrieveSearchKeywords().forEach { term ->
        processor.addOptions(term.first,
                             "Big Data Tools Connections",
                             term.second,
                             "bigdataide_conn_settings",
                             "Big Data Tools Connections",
                             false)
      }
    }
  }
}
