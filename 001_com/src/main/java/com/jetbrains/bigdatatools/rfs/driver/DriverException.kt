package com.jetbrains.bigdatatools.rfs.driver

import java.io.IOException

/**
 * The exception, that's been thrown during working with driver
 */
open class DriverException(message: String, cause: Throwable? = null) : IOException(message, cause)
