/*
 * Base type for the REST failures that the classes below raise.
 */
package com.jetbrains.bigdatatools.common.connection.exception.impl

abstract class RestException(origin: Throwable? = null) : Exception(origin)
