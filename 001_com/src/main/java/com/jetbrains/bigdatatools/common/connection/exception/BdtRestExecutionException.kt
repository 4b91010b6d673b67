/*
 * Wraps a REST execution failure as a reconnectable exception whose message comes from the cause
 * when the cause has one.
 */
package com.jetbrains.bigdatatools.common.connection.exception

import com.jetbrains.bigdatatools.common.connection.exception.impl.RestExecutionException

class BdtRestExecutionException(override val cause: RestExecutionException) : BdtGenericConnectionException() {
  override val shortDescription: String = "Request execution error"
}
