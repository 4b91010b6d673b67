/*
 * Two-state status marking a server as either online or offline.
 */
package com.jetbrains.bigdatatools.kafka.model

enum class ServerStatus {
  ONLINE,
  OFFLINE
}
