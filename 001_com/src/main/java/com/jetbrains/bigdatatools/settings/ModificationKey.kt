/*
 * A key identified by its label, with equality left at object identity.
 */
package com.jetbrains.bigdatatools.settings

class ModificationKey(val label: String)
