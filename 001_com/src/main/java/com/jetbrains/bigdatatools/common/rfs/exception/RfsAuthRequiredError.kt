package com.jetbrains.bigdatatools.common.rfs.exception

import com.jetbrains.bigdatatools.common.util.MessagesBundle

/**
 * The connection needs the user to sign in before it can be used.
 */
class RfsAuthRequiredError(message: String = MessagesBundle.message("rfs.auth.required"), cause: Throwable? = null) : Exception(message, cause)
