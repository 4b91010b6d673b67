/*
 * Marks an object that can supply a database introspector, or null.
 */
package com.jetbrains.bigdatatools.common.database

import com.jetbrains.bigdatatools.common.database.introspector.BdtDbIntrospector

interface BdtDbIntrospectable {

  fun getIntrospector(): BdtDbIntrospector?

}
