package com.jetbrains.bigdatatools.common.connection

enum class ProxyEnableType {
  DISABLED, GLOBAL, CUSTOM
}
