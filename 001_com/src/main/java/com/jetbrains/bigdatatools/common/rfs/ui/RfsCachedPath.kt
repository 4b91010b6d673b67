/*
 * Pairs a driver id with a path; as a data class, equality covers both values.
 */
package com.jetbrains.bigdatatools.common.rfs.ui

import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

data class RfsCachedPath(val driverId: String, val path: RfsPath)
