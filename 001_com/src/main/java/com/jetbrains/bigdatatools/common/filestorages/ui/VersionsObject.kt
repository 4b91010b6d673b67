/*
 * Holds optional storage object info alongside a mutable nextButchId value.
 */
package com.jetbrains.bigdatatools.common.filestorages.ui

import com.jetbrains.bigdatatools.common.filestorages.storage.RfsObjectInfo

internal data class VersionsObject(val rfsObjectInfo: RfsObjectInfo?, var nextButchId: String?)
