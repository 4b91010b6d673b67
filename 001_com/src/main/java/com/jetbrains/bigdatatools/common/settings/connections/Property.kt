/*
 * Holds a serializable name/value pair whose fields are mutable, nullable and default to empty
 * strings.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import java.io.Serializable

data class Property(var name: String? = "", var value: String? = "") : Serializable
