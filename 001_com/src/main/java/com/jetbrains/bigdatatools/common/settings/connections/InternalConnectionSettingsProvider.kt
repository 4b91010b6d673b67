/*
 * Marks a connection-settings provider that is also an internal feature, by combining both
 * interfaces.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import com.jetbrains.bigdatatools.common.util.InternalFeature

interface InternalConnectionSettingsProvider : ConnectionSettingProvider, InternalFeature
