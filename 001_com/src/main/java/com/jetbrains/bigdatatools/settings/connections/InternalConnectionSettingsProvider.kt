/*
 * Joins ConnectionSettingProvider and InternalFeature so that a provider can be tagged as
 * internal.
 */
package com.jetbrains.bigdatatools.settings.connections

import com.jetbrains.bigdatatools.common.settings.connections.ConnectionSettingProvider
import com.jetbrains.bigdatatools.common.util.InternalFeature

interface InternalConnectionSettingsProvider : ConnectionSettingProvider, InternalFeature
