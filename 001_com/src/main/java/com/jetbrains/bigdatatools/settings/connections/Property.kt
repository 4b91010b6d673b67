/*
 * A serializable name and value pair whose fields stay mutable after construction.
 */
package com.jetbrains.bigdatatools.settings.connections

import java.io.Serializable

data class Property(var name: String, var value: String): Serializable
