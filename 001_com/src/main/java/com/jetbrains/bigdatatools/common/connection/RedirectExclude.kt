/*
 * Decides which redirect targets are refused, and for a refused target builds the exception that
 * carries the response details.
 */
package com.jetbrains.bigdatatools.common.connection

import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseException
import com.jetbrains.bigdatatools.common.connection.exception.impl.RestResponseExceptionData

interface RedirectExclude {
  fun shouldExclude(redirectUri: String): Boolean

  fun createException(redirectUri: String, responseInfo: RestResponseExceptionData): RestResponseException
}
