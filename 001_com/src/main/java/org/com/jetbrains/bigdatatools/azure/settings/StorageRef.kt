/*
 * Reusable property reference to AzureConnectionData.storage, callable as a getter on any
 * connection.
 */
package org.com.jetbrains.bigdatatools.azure.settings

import org.jetbrains.hdfsplugin.hdfs.settings.AzureConnectionData

internal val StorageRef = AzureConnectionData::storage
