/*
 * Wraps a REST response exception as an HTTP authentication failure with a fixed localized
 * description, so it never reconnects automatically.
 */
package com.jetbrains.bigdatatools.common.connection.exception

import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdtHttpAuthenticationException(override val cause: RestResponseException) : BdtAuthenticationException() {
  override val shortDescription: String = MessagesBundle.message("connection.error.common.auth.http")
}
