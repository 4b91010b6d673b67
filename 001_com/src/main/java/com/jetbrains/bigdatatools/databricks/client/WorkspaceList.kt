/*
 * Wraps a list of ObjectInfo, which is empty when no list is passed.
 */
package com.jetbrains.bigdatatools.databricks.client

import com.jetbrains.bigdatatools.databricks.model.ObjectInfo

internal data class WorkspaceList(val objects: List<ObjectInfo> = emptyList())
