package com.jetbrains.bigdatatools.common.connection

import com.jetbrains.bigdatatools.common.util.MessagesBundle

enum class ProxyEnableType {
  DISABLED, GLOBAL, CUSTOM;

  val title: String
    get() = MessagesBundle.message("proxy.enable.type.${name.lowercase()}")
}
