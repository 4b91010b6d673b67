/*
 * Writes a debug line for a failed REST response with only the host, status code, number of
 * redirects and whether an OAuth redirect occurred, never the full URIs.
 */
package com.jetbrains.bigdatatools.common.settings.statistics

import com.intellij.openapi.diagnostic.Logger
import java.net.URI

object ConnectionUsagesCollector {
  private val logger = Logger.getInstance(ConnectionUsagesCollector::class.java)

  fun logRestClientErrorResponse(connectionGroupId: String, uri: URI?, statusCode: Int, redirects: List<URI>, oauthRedirect: URI?) {
    logger.debug("REST error response: group=$connectionGroupId, host=${uri?.host}, status=$statusCode, redirects=${redirects.size}, " +
                 "oauth=${oauthRedirect != null}")
  }
}
