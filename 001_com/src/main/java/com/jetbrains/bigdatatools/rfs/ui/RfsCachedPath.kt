/*
 * Records a remote path together with the id of its driver.
 */
package com.jetbrains.bigdatatools.rfs.ui

import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

data class RfsCachedPath(val driverId: String, val path: RfsPath)
