/*
 * Common base for this client's REST errors, optionally wrapping a cause.
 */
package com.jetbrains.bigdatatools.connection

abstract class RestException(origin: Throwable? = null) : Exception(origin)
