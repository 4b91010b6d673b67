package com.jetbrains.bigdatatools.common.settings.connections

interface ConnectionSettingProvider {
  fun createConnectionGroups(): List<ConnectionGroup>

  /**
   * The words the settings search finds the connections page by, each with the hit it shows: the names of the provider's
   * connection groups.
   */
  fun retrieveSearchKeywords(): List<Pair<String, String>> = createConnectionGroups().map { it.name to it.name }
}
