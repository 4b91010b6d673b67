/*
 * Narrows the wrong-format error to Moshi JSON encoding failures, so the message comes from the
 * Moshi exception.
 */
package com.jetbrains.bigdatatools.common.connection.exception

import com.squareup.moshi.JsonEncodingException

class BdtWrongFormatResponseJsonException(override val cause: JsonEncodingException) : BdtWrongFormatResponseException() {
}
