/*
 * Reports an unreachable host; the localized description embeds the given url and is rebuilt on
 * each access.
 */
package com.jetbrains.bigdatatools.common.connection.exception

import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdtHostUnavailableException(val url: String, cause: Throwable? = null) : BdtSpecificConnectionException(cause = cause) {
  override val shortDescription: String
    get() = MessagesBundle.message("connection.error.common.host.unavailabe", url)
}
