// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeWithMe

/** The client a call runs for; the host has only the local one. */
data class ClientId(val value: String) {
  companion object {
    val currentOrNull: ClientId? = ClientId("Host")
  }
}
