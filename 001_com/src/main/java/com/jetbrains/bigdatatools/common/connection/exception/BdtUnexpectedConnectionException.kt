/*
 * Wraps any unexpected throwable as a reconnectable exception; the description is a localized text
 * by default but can be supplied by the caller.
 */
package com.jetbrains.bigdatatools.common.connection.exception

import com.jetbrains.bigdatatools.common.util.MessagesBundle

class BdtUnexpectedConnectionException(override val cause: Throwable?,
                                       override val shortDescription: String = MessagesBundle.message("connection.error.common.unexpected.exception")) : BdtGenericConnectionException()
