package com.jetbrains.bigdatatools.common.settings.connections

interface ConnectionSettingProvider {
  fun createConnectionGroups(): List<ConnectionGroup>

  fun retrieveSearchKeywords(): List<Pair<String, String>> = emptyList()
}
