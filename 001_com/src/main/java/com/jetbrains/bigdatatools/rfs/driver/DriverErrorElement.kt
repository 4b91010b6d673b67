/*
 * Base wrapper pairing an error of type E with a subclass-supplied description.
 */
package com.jetbrains.bigdatatools.rfs.driver

abstract class DriverErrorElement<E>(val error: E) {
    abstract val description: String
}
